/*
 * A Throwable that carries a FailureReason. The no-argument form means NoFill with no cause. It
 * extends Throwable directly, so catch (Exception) does not catch it.
 */
package io.bidmachine.plus.mediation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class MediationException extends Throwable implements ErrorMarker {

    @NotNull
    public final FailureReason reason;

    public MediationException(@NotNull FailureReason reason, @Nullable Throwable cause) {
        super(cause);
        this.reason = reason;
    }

    public MediationException() {
        super((Throwable) null);
        reason = FailureReason.NoFill;
    }
}
