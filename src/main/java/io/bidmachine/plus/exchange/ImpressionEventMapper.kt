package io.bidmachine.plus.exchange

import io.bidmachine.plus.AdInfo
import io.bidmachine.plus.internal.ads.lifecycle.LifecycleEvent

/**
 * Wraps an AdInfo in an Impression lifecycle event, usable wherever a mapping function is
 * expected.
 */
internal object ImpressionEventMapper : (AdInfo) -> LifecycleEvent.Impression {

    override fun invoke(adInfo: AdInfo): LifecycleEvent.Impression {
        return LifecycleEvent.Impression(
            adInfo,
        )
    }

}
