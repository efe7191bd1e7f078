/*
 * Function object that wraps the given AdInfo in a new Loaded lifecycle event each time it is
 * invoked.
 */
package io.bidmachine.plus.mediation

import io.bidmachine.plus.AdInfo
import io.bidmachine.plus.internal.ads.lifecycle.LifecycleEvent

internal object LoadedEventFactory : Function1<AdInfo, LifecycleEvent.Loaded> {

    override fun invoke(info: AdInfo): LifecycleEvent.Loaded {
        return LifecycleEvent.Loaded(info)
    }
}
