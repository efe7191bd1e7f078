/*
 * A callback that, on a show failure, only sets the dispatcher's finished flag and dispatches no
 * event.
 */
package io.bidmachine.plus.internal.mediation

import io.bidmachine.plus.mediation.AdEventDispatcher

internal class ShowFailedReporter(private val receiver: AdEventDispatcher) : () -> Unit {

    override fun invoke() {
        receiver.finished.set(true)
    }
}
