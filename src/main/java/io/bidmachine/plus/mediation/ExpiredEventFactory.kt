/*
 * Function object that creates an Expired lifecycle event that carries the given AdInfo each time
 * it is invoked.
 */
package io.bidmachine.plus.mediation

import io.bidmachine.plus.AdInfo
import io.bidmachine.plus.internal.ads.lifecycle.LifecycleEvent

internal object ExpiredEventFactory : Function1<AdInfo, LifecycleEvent.Expired> {

    override fun invoke(info: AdInfo): LifecycleEvent.Expired {
        return LifecycleEvent.Expired(info)
    }
}
