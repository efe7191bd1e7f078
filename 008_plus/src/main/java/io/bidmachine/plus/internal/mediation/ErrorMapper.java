/*
 * Turns any Throwable into a BidMachineError. A MediationException keeps its code, message and
 * cause. A LoadError with reason NoFill gets code 103. Any other LoadError is mapped through its
 * cause, or gets code 0 wrapping the LoadError itself. Everything else goes to
 * BidMachineErrorKt.toBidMachineError.
 */
package io.bidmachine.plus.internal.mediation;

import io.bidmachine.plus.BidMachineError;
import io.bidmachine.plus.BidMachineErrorKt;
import io.bidmachine.plus.mediation.LoadError;
import io.bidmachine.plus.mediation.LoadFailureReason;
import io.bidmachine.plus.mediation.MediationException;

public abstract class ErrorMapper {
    public static final BidMachineError toBidMachineError(Throwable t) {
        BidMachineError bidMachineError;
        if (t instanceof MediationException) {
            int i = ((MediationException) t).code;
            Throwable cause = t.getCause();
            String message = t.getMessage();
            bidMachineError = new BidMachineError(i, message, cause);
        } else if (!(t instanceof LoadError)) {
            bidMachineError = BidMachineErrorKt.toBidMachineError(t);
        } else if (((LoadError) t).reason == LoadFailureReason.NoFill) {
            bidMachineError = new BidMachineError(103, (String) null,
                    (Throwable) t.getCause(),
                    (int) 2, (Object) null);
        } else {
            Throwable cause2 = t.getCause();
            BidMachineError bidMachineError3;
            // Recursing on the cause lets a LoadError wrapping a MediationException keep that
            // exception's code. A missing cause, or a null mapping of it, falls back to code 0
            // instead.
            if (cause2 == null || (bidMachineError3 = toBidMachineError(cause2)) == null) {
                bidMachineError = new BidMachineError(0, (String) null,
                        (Throwable) t,
                        (int) 3, (Object) null);
            } else {
                bidMachineError = bidMachineError3;
            }
        }
        return bidMachineError;
    }
}
