/*
 * Reports a failed mediation load by dispatching a LoadFailed lifecycle event, with no ad and the
 * exception converted to a BidMachineError, to the owning loader.
 */
package io.bidmachine.plus.internal.mediation

import io.bidmachine.plus.internal.ads.lifecycle.LifecycleEvent
import io.bidmachine.plus.mediation.MediationException
import io.bidmachine.plus.toBidMachineError

internal class LoadFailedNotifier(
    private val owner: MediationAdLoader,
    private val event: MediationException,
) {

    suspend fun notifyLoadFailed() {
        owner.dispatchEvent(
            event = LifecycleEvent.LoadFailed(null, event.toBidMachineError()),
        )
    }

}
