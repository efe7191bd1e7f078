/*
 * Adapts the SDK's InitializationCallback to a suspended coroutine. When initialization completes,
 * the waiting continuation resumes with a success result that holds a new InitializationStatus.
 */
package io.bidmachine.plus.exchange;

import io.bidmachine.InitializationCallback;
import io.bidmachine.plus.InitializationStatus;

import kotlin.Result;
import kotlin.coroutines.SafeContinuation;

import org.jetbrains.annotations.NotNull;

public final class InitializationContinuation implements InitializationCallback {

    public final SafeContinuation<Result<InitializationStatus>> continuation;

    /**
     * A SafeContinuation may be resumed only once; a second onInitialized call on the same
     * instance would throw.
     */
    public InitializationContinuation(@NotNull SafeContinuation<Result<InitializationStatus>> continuation) {
        this.continuation = continuation;
    }

    @Override
    public void onInitialized() {
        // Resumes with a successful Result that itself wraps the initialization status
        continuation.resumeWith(Result.constructor_impl(Result.box_impl(Result.constructor_impl(new InitializationStatus()))));
    }
}
