/*
 * Represents an SDK initialization that ended with an error, as an InitState.
 */
package app.ads

import io.bidmachine.plus.BidMachineError

/** Инициализация завершилась ошибкой [error]. */
internal data class FailedState(val error: BidMachineError) : InitState() {
    override fun toString(): String = "Failed(error=$error)"
}
