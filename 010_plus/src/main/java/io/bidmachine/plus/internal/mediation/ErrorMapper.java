/*
 * Converts any Throwable into a BidMachineError. SDK exceptions keep their own error code.
 * Mediation exceptions become either a no-fill error or the mapped result of their cause.
 * Everything else goes through the generic conversion in BidMachineErrorKt.
 */
package io.bidmachine.plus.internal.mediation;

import io.bidmachine.plus.BidMachineError;
import io.bidmachine.plus.BidMachineErrorKt;
import io.bidmachine.plus.mediation.FillStatus;
import io.bidmachine.plus.mediation.MediationException;
import io.bidmachine.plus.mediation.SdkException;

public abstract class ErrorMapper {

    public static final BidMachineError mapError(Throwable error) {
        if (error instanceof SdkException) {
            return new BidMachineError(((SdkException) error).errorCode, error.getMessage(), error.getCause());
        }
        if (error instanceof MediationException) {
            if (((MediationException) error).reason == FillStatus.NoFill) {
                return new BidMachineError(103, null, error.getCause(), 2, null);
            }
            // Otherwise report the underlying cause, if there is one
            Throwable cause = error.getCause();
            if (cause != null) {
                // Recurses on the cause, so a MediationException that wraps an SdkException yields
                // that SdkException's own error code and message.
                return mapError(cause);
            }
            return new BidMachineError(0, null, error, 3, null);
        }
        return BidMachineErrorKt.toBidMachineError(error);
    }

}
