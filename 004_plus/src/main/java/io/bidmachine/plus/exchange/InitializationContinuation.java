/*
 * Resumes a suspended initialization call once the SDK reports it is ready, handing back a new
 * InitializationStatus as a successful result.
 */
package io.bidmachine.plus.exchange;

import io.bidmachine.InitializationCallback;
import io.bidmachine.plus.InitializationStatus;

import kotlin.Result;
import kotlin.coroutines.SafeContinuation;

public final class InitializationContinuation implements InitializationCallback {

    public final SafeContinuation continuation;

    public InitializationContinuation(SafeContinuation continuation) {
        this.continuation = continuation;
    }

    @Override
    public void onInitialized() {
        // A SafeContinuation can be resumed only once.
        continuation.resumeWith(Result.constructor_impl(Result.box_impl(Result.constructor_impl(
                new InitializationStatus()
        ))));
    }
}
