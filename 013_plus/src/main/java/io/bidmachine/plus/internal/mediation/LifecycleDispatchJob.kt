/*
 * Holds one lifecycle event so that a later call to run passes it to the owner's lifecycle
 * dispatcher.
 */
package io.bidmachine.plus.internal.mediation

import io.bidmachine.plus.internal.ads.lifecycle.LifecycleEvent

internal class LifecycleDispatchJob(
    private val owner: AdOwner,
    private val event: LifecycleEvent,
) {
    suspend fun run() {
        owner.lifecycleDispatcher.dispatch(event)
    }
}
