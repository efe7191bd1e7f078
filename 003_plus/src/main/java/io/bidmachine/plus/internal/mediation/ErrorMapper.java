/*
 * Converts any Throwable into a BidMachineError: mediation exceptions keep their code, message and
 * cause, failed auction results are mapped by their status, and anything else goes through the
 * general conversion.
 */
package io.bidmachine.plus.internal.mediation;

import io.bidmachine.plus.BidMachineError;
import io.bidmachine.plus.BidMachineErrorKt;
import io.bidmachine.plus.mediation.AuctionStatus;
import io.bidmachine.plus.mediation.FailureResult;
import io.bidmachine.plus.mediation.MediationException;

public abstract class ErrorMapper {
    public static final BidMachineError mapError(Throwable th) {
        if (th instanceof MediationException) {
            MediationException mediationException = (MediationException) th;
            return new BidMachineError(mediationException.code, th.getMessage(), th.getCause());
        }
        if (th instanceof FailureResult) {
            if (((FailureResult) th).status != AuctionStatus.NoFill) {
                BidMachineError mapError;
                Throwable cause = th.getCause();
                // A non-NoFill failure maps its cause recursively, so a MediationException wrapped
                // in a FailureResult keeps its own code. With no cause, or a cause that maps to
                // null, the failure itself is wrapped.
                if (cause == null || (mapError = mapError(cause)) == null) {
                    mapError = new BidMachineError(0, null, th, 3, null);
                }
                return mapError;
            }
            // NoFill maps to code 103 and carries the FailureResult's cause.
            return new BidMachineError(103, null, th.getCause(), 2, null);
        }
        return BidMachineErrorKt.toBidMachineError(th);
    }
}
