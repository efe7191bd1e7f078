/*
 * Maps throwables to BidMachineError. A MediationException keeps its code, message and cause; an
 * auction no-fill becomes code 103; other auction failures are mapped from their cause; anything
 * else uses the generic conversion.
 */
package io.bidmachine.plus.internal.mediation;

import io.bidmachine.plus.BidMachineError;
import io.bidmachine.plus.BidMachineErrorKt;
import io.bidmachine.plus.mediation.AuctionException;
import io.bidmachine.plus.mediation.AuctionStatus;
import io.bidmachine.plus.mediation.MediationException;

public abstract class MediationErrorMapper {

    public static final BidMachineError toMediationError(Throwable it) {
        if (it instanceof MediationException) {
            return new BidMachineError(((MediationException) it).code, it.getMessage(), it.getCause());
        } else if (it instanceof AuctionException) {
            if (((AuctionException) it).status == AuctionStatus.NoFill) {
                return new BidMachineError(103, null, it.getCause(), 2, null);
            } else {
                // Recurses on the cause, so an AuctionException wrapping a MediationException with
                // code 7 yields code 7. Without a cause it becomes code 0 wrapping the auction
                // exception itself.
                Throwable cause = it.getCause();
                BidMachineError mapped = cause != null ? toMediationError(cause) : null;
                return mapped != null ? mapped : new BidMachineError(0, null, it, 3, null);
            }
        } else {
            return BidMachineErrorKt.toBidMachineError(it);
        }
    }
}
