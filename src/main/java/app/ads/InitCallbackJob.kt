/*
 * Reports a successful initialization to the given callback, passing a new status object and no
 * error.
 */
package app.ads

import io.bidmachine.plus.InitializationCallback
import io.bidmachine.plus.InitializationStatus

class InitCallbackJob(private val callback: InitializationCallback) {
    fun run() {
        callback.onInitialized(InitializationStatus(), null)
    }
}
