/*
 * Translates MAX errors into BidMachine errors and builds a one-line diagnostic text. Each listed
 * MAX code maps to a fixed BidMachine code and keeps the MAX message. Any other code maps to 108,
 * with the MAX code placed in front of the message.
 */
package io.bidmachine.plus.adapters.applovinmax;

import com.applovin.mediation.MaxError;

import io.bidmachine.plus.BidMachineError;

public abstract class MaxErrorMapper {

    public static final BidMachineError toBidMachineError(MaxError maxError) {
        switch (maxError.getCode()) {
            case -5603: {
                return new BidMachineError(110, maxError.getMessage());
            }
            case -1009:
            case -1000: {
                return new BidMachineError(100, maxError.getMessage());
            }
            case -1001: {
                return new BidMachineError(102, maxError.getMessage());
            }
            case -24:
            case -23: {
                return new BidMachineError(104, maxError.getMessage());
            }
            case 204: {
                return new BidMachineError(103, maxError.getMessage());
            }
            default: {
                // For example, code 42 with message "x" becomes error 108 with message "42: x".
                return new BidMachineError(108, maxError.getCode() + ": " + maxError.getMessage());
            }
        }
    }

    public static final String describe(MaxError maxError) {
        // The mediated network's code and message are printed as given, even when null. A null
        // waterfall prints as "null" instead of being serialized.
        return "code=" + maxError.getCode() + ", " +
                "mediatedNetworkErrorCode=" + maxError.getMediatedNetworkErrorCode() + ", " +
                "mediatedNetworkErrorMessage=" + maxError.getMediatedNetworkErrorMessage() + ", " +
                "waterfall=" + (maxError.getWaterfall() != null ? WaterfallSerializer.serialize(maxError.getWaterfall()) : null);
    }

}
