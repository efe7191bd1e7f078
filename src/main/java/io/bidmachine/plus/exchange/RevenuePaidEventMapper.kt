package io.bidmachine.plus.exchange

import io.bidmachine.plus.AdInfo
import io.bidmachine.plus.internal.ads.lifecycle.LifecycleEvent

/**
 * Wraps an AdInfo in a RevenuePaid lifecycle event, usable wherever a mapping function is
 * expected.
 */
internal object RevenuePaidEventMapper : (AdInfo) -> LifecycleEvent.RevenuePaid {

    override fun invoke(adInfo: AdInfo): LifecycleEvent.RevenuePaid {
        return LifecycleEvent.RevenuePaid(
            adInfo,
        )
    }

}
