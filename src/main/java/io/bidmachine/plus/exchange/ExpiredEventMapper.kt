package io.bidmachine.plus.exchange

import io.bidmachine.plus.AdInfo
import io.bidmachine.plus.internal.ads.lifecycle.LifecycleEvent

/**
 * Wraps an AdInfo in an Expired lifecycle event, usable wherever a mapping function is expected.
 */
internal object ExpiredEventMapper : (AdInfo) -> LifecycleEvent.Expired {

    override fun invoke(adInfo: AdInfo): LifecycleEvent.Expired {
        return LifecycleEvent.Expired(
            adInfo,
        )
    }

}
