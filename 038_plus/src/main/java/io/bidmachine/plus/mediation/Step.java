/*
 * Declares a named step that runs against a Round and an ExecutionContext and reports through a
 * ResolveContinuation.
 */
package io.bidmachine.plus.mediation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface Step {

    @NonNull
    public String getName();

    @Nullable
    public Object execute(@NonNull Round round, @NonNull ExecutionContext ctx, @NonNull ResolveContinuation callback);

}
