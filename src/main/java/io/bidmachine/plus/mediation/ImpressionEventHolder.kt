/*
 * Builds an Impression lifecycle event from an AdInfo, giving the same result as
 * ImpressionEventFactory on each invocation.
 */
package io.bidmachine.plus.mediation

import io.bidmachine.plus.AdInfo
import io.bidmachine.plus.internal.ads.lifecycle.LifecycleEvent

internal object ImpressionEventHolder : Function1<AdInfo, LifecycleEvent.Impression> {

    override fun invoke(info: AdInfo): LifecycleEvent.Impression {
        return LifecycleEvent.Impression(info)
    }
}
