/*
 * Adapts Bidon's initialization callback to a suspended coroutine: when onFinished fires, the held
 * continuation resumes successfully with a new InitializationStatus.
 */
package io.bidmachine.plus.mediation;

import io.bidmachine.plus.InitializationStatus;

import kotlin.Result;
import kotlin.coroutines.SafeContinuation;

import org.bidon.sdk.config.InitializationCallback;

public final class InitializationContinuation implements InitializationCallback {

    /**
     * Supplied by the suspending caller; resuming it wakes that caller.
     */
    public final SafeContinuation continuation;

    public InitializationContinuation(SafeContinuation continuation) {
        this.continuation = continuation;
    }

    @Override
    public void onFinished() {
        // The continuation's value is itself a boxed Result holding the status.
        continuation.resumeWith(Result.constructor_impl(Result.box_impl(Result.constructor_impl(new InitializationStatus()))));
    }
}
