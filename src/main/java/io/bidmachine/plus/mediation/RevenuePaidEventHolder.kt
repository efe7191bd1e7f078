/*
 * Converts an AdInfo into a fresh RevenuePaid lifecycle event, the same result as
 * RevenuePaidEventFactory gives each time.
 */
package io.bidmachine.plus.mediation

import io.bidmachine.plus.AdInfo
import io.bidmachine.plus.internal.ads.lifecycle.LifecycleEvent

internal object RevenuePaidEventHolder : Function1<AdInfo, LifecycleEvent.RevenuePaid> {

    override fun invoke(info: AdInfo): LifecycleEvent.RevenuePaid {
        return LifecycleEvent.RevenuePaid(info)
    }
}
