/*
 * Converts any Throwable into a BidMachineError, unwrapping mediation failures through their
 * causes until a server exception, a no-fill or a non-mediation error decides the code.
 */
package io.bidmachine.plus.internal.mediation;

import androidx.annotation.NonNull;

import io.bidmachine.plus.BidMachineError;
import io.bidmachine.plus.BidMachineErrorKt;
import io.bidmachine.plus.mediation.FailureReason;
import io.bidmachine.plus.mediation.MediationException;
import io.bidmachine.plus.mediation.MediationServerException;

public abstract class ErrorMapper {

    @NonNull
    public static BidMachineError toBidMachineError(@NonNull Throwable error) {
        // MediationServerException already carries a code, so its code, message and cause pass
        // through unchanged.
        if (error instanceof MediationServerException) {
            MediationServerException mediationError = (MediationServerException) error;
            return new BidMachineError(mediationError.code, error.getMessage(), error.getCause());
        } else if (error instanceof MediationException) {
            MediationException mediationException = (MediationException) error;
            // A no-fill always maps to code 103 with no message, whatever its cause.
            if (mediationException.reason == FailureReason.NoFill) {
                return new BidMachineError(103, null, error.getCause());
            } else {
                // Other mediation failures are unwrapped recursively. A MediationException whose
                // cause is a MediationServerException with code 110 yields 110, and one with no
                // cause yields code 0 with itself as the cause.
                Throwable cause = error.getCause();
                if (cause != null) {
                    return toBidMachineError(cause);
                } else {
                    return new BidMachineError(0, null, error);
                }
            }
        } else {
            // Any other error goes through the library's general conversion.
            return BidMachineErrorKt.toBidMachineError(error);
        }
    }

}
