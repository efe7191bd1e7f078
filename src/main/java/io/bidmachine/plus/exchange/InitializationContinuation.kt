package io.bidmachine.plus.exchange

import io.bidmachine.InitializationCallback
import io.bidmachine.plus.InitializationStatus
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

/**
 * Adapts the SDK initialization callback to a suspended caller.
 */
internal class InitializationContinuation(
    private val continuation: Continuation<Result<InitializationStatus>>,
) : InitializationCallback {

    /**
     * Only success is reported; the continuation throws if it is resumed twice.
     */
    override fun onInitialized() {
        // Resumes with a successful Result that itself wraps the initialization status
        continuation.resume(Result.success(InitializationStatus()))
    }
}
