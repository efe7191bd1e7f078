/*
 * Converts a myTarget loading error into a BidMachineError by its numeric code, and any unlisted
 * code falls back to 103.
 */
package io.bidmachine.plus.adapters.mytarget;

import com.my.target.common.models.IAdLoadingError;

import io.bidmachine.plus.BidMachineError;

public abstract class MyTargetErrorMapper {
    // Maps myTarget loading error codes to BidMachine error codes.
    public static BidMachineError toBidMachineError(IAdLoadingError e) {
        switch (e.getCode()) {
            case 1001:
            case 1500:
            case 2000:
            case 3000:
                // Only this group keeps the myTarget code in the message, so code 2000 with
                // message "x" becomes "2000: x".
                return new BidMachineError(108, e.getCode() + ": " + e.getMessage(), null);
            case 1002:
                return new BidMachineError(100, e.getMessage(), null);
            case 1003:
                return new BidMachineError(102, e.getMessage(), null);
            case 2005:
            case 3004:
                return new BidMachineError(110, e.getMessage(), null);
            // Unlisted codes, including new SDK codes, map to 103 with the SDK message unchanged.
            default:
                return new BidMachineError(103, e.getMessage(), null);
        }
    }
}
