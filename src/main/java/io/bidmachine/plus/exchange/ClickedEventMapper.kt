package io.bidmachine.plus.exchange

import io.bidmachine.plus.AdInfo
import io.bidmachine.plus.internal.ads.lifecycle.LifecycleEvent

/**
 * Wraps an AdInfo in a Clicked lifecycle event, usable wherever a mapping function is expected.
 */
internal object ClickedEventMapper : (AdInfo) -> LifecycleEvent.Clicked {

    override fun invoke(adInfo: AdInfo): LifecycleEvent.Clicked {
        return LifecycleEvent.Clicked(
            adInfo,
        )
    }

}
