/*
 * Declares a keyed test of a StopCondition against an ExecutionContext, answering true, false or
 * null.
 */
package io.bidmachine.plus.mediation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface Condition {

    @NonNull
    public String getKey();

    @Nullable
    public Boolean matches(@NonNull StopCondition condition, @NonNull ExecutionContext ctx);

}
