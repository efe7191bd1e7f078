/*
 * Turns a MAX load or display error into a BidMachineError by matching its numeric code against
 * fixed groups, keeping the MAX message.
 */
package io.bidmachine.plus.adapters.applovinmax;

import com.applovin.mediation.MaxError;

import io.bidmachine.plus.BidMachineError;

public abstract class MaxErrorMapper {
    public static final BidMachineError toBidMachineError(MaxError error) {
        // Some MAX codes share one target, so -5001 and 204 both give 103. Any code not listed
        // gives 108 with the code prefixed to the message, so code 7 with message "x" becomes "7:
        // x".
        switch (error.getCode()) {
            case -5603:
                return new BidMachineError(110, error.getMessage(), null);
            case -5001:
            case 204:
                return new BidMachineError(103, error.getMessage(), null);
            case -1009:
            case -1000:
                return new BidMachineError(100, error.getMessage(), null);
            case -1001:
                return new BidMachineError(102, error.getMessage(), null);
            case -24:
            case -23:
                return new BidMachineError(104, error.getMessage(), null);
            default:
                return new BidMachineError(108, error.getCode() + ": " + error.getMessage(), null);
        }
    }
}
