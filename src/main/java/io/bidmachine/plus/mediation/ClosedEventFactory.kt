/*
 * Function object that builds a Closed lifecycle event from the given AdInfo on each call.
 */
package io.bidmachine.plus.mediation

import io.bidmachine.plus.AdInfo
import io.bidmachine.plus.internal.ads.lifecycle.LifecycleEvent

internal object ClosedEventFactory : Function1<AdInfo, LifecycleEvent.Closed> {

    override fun invoke(info: AdInfo): LifecycleEvent.Closed {
        return LifecycleEvent.Closed(info)
    }
}
