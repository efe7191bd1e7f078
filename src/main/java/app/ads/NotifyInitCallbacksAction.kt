package app.ads

import io.bidmachine.plus.BidMachineError
import io.bidmachine.plus.InitializationCallback
import io.bidmachine.plus.InitializationStatus

/**
 * Снимает снапшот зарегистрированных init-коллбэков, удаляет их из набора и уведомляет каждый
 * через `onInitialized(status, error)`. Коллбэки, добавленные во время уведомления,
 * остаются в наборе.
 */
internal class NotifyInitCallbacksAction(
    private val controller: SdkInitController,
    private val status: InitializationStatus?,
    private val error: BidMachineError?,
) {
    fun run() {
        // Copy, then remove each copied entry, so a callback added during notification stays queued
        // for a later run and is not fired with this status.
        val callbacks = controller.callbacks.toList().filter { controller.callbacks.remove(it) }
        // Each callback gets the same status and error, in the set's insertion order.
        for (callback in callbacks) {
            callback.onInitialized(status, error)
        }
    }
}
