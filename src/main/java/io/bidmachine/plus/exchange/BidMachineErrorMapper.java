/*
 * Converts an SDK error into the public BidMachineError, remapping its code and keeping its
 * message unchanged.
 */
package io.bidmachine.plus.exchange;

import io.bidmachine.plus.BidMachineError;
import io.bidmachine.utils.BMError;

public abstract class BidMachineErrorMapper {

    // Known SDK codes pass through (201 becomes 102); any other code becomes 108
    public static BidMachineError toBidMachineError(BMError bmError) {
        // For example, code 200 stays 200, 106 stays 106, and 104, which has no case below,
        // becomes 108; the message is copied as is.
        return new BidMachineError(
                bmError.getCode() == 200
                        ? 200
                        : bmError.getCode() == 201
                            ? 102
                            : switch (bmError.getCode()) {
                                case 100 -> 100;
                                case 101 -> 101;
                                case 102 -> 102;
                                case 103 -> 103;
                                case 106 -> 106;
                                case 107 -> 107;
                                case 109 -> 109;
                                case 110 -> 110;
                                default -> 108;
                            },
                bmError.getMessage());
    }
}
