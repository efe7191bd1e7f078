/*
 * Converts a throwable from the mediation layer into a BidMachineError. A MediationException keeps
 * its own code, and a no-fill load failure gets code 103.
 */
package io.bidmachine.plus.internal.mediation;

import io.bidmachine.plus.BidMachineError;
import io.bidmachine.plus.BidMachineErrorKt;
import io.bidmachine.plus.mediation.AdLoadException;
import io.bidmachine.plus.mediation.LoadFailureReason;
import io.bidmachine.plus.mediation.MediationException;

public abstract class BidMachineErrorMapper {

    public static final BidMachineError toBidMachineError(Throwable e) {
        // The exception's code, message and cause pass through unchanged.
        if (e instanceof MediationException) {
            return new BidMachineError(((MediationException) e).code, e.getMessage(), e.getCause());
        }
        if (e instanceof AdLoadException) {
            if (((AdLoadException) e).reason == LoadFailureReason.NoFill) {
                return new BidMachineError(103, null, e.getCause(), 2, null);
            }
            // Any other load failure is reported as the error of its cause, when there is one.
            Throwable cause = e.getCause();
            BidMachineError causeError;
            // Recursing lets a MediationException wrapped inside a load failure keep its own code.
            if (cause != null && (causeError = toBidMachineError(cause)) != null) {
                return causeError;
            }
            // Reached when there is no cause or the cause maps to null; the load exception itself
            // then becomes the cause of a code 0 error.
            return new BidMachineError(0, null, e, 3, null);
        }
        // Throwables of any other type go to the general conversion in BidMachineErrorKt.
        return BidMachineErrorKt.toBidMachineError(e);
    }

}
