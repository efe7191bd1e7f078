/*
 * A callback that forwards each call to the dispatcher's reportFinish.
 */
package io.bidmachine.plus.internal.mediation

import io.bidmachine.plus.mediation.AdEventDispatcher

internal class FinishReporter(private val receiver: AdEventDispatcher) : () -> Unit {

    override fun invoke() {
        receiver.reportFinish()
    }
}
