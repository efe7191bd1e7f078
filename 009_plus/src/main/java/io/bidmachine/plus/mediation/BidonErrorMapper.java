/*
 * Translates a Bidon error into a BidMachineError. It picks a numeric code from the error's
 * subtype and carries over the error's message and cause. The subtype checks run in a fixed order,
 * and any subtype not listed maps to 108.
 */
package io.bidmachine.plus.mediation;

import io.bidmachine.plus.BidMachineError;

import org.bidon.sdk.config.BidonError;

/**
 * Abstract and holding only a static method, so it serves purely as a namespace for the mapping.
 */
public abstract class BidonErrorMapper {

    // =========================================================================
    // region Accessing

    static public BidMachineError toBidMachineError(BidonError bidonError) {
        // BidMachine error codes
        int errorCode;
        // Several subtypes share a code. Example: BidTimedOut and FillTimedOut both give 102, and
        // NoBid, NoFill, NoAuctionResults and NoRoundResults all give 103. Only the carried-over
        // message tells those cases apart.
        if (bidonError instanceof BidonError.NetworkError) {
            errorCode = 100;
        } else if (bidonError instanceof BidonError.BidTimedOut ||
                bidonError instanceof BidonError.FillTimedOut) {
            errorCode = 102;
        } else if (bidonError instanceof BidonError.AppKeyIsInvalid ||
                bidonError instanceof BidonError.AdFormatIsNotSupported) {
            errorCode = 110;
        } else if (bidonError instanceof BidonError.InternalServerSdkError) {
            errorCode = 109;
        } else if (bidonError instanceof BidonError.NoAuctionResults ||
                bidonError instanceof BidonError.NoRoundResults ||
                bidonError instanceof BidonError.NoBid ||
                bidonError instanceof BidonError.NoFill) {
            errorCode = 103;
        } else if (bidonError instanceof BidonError.IncorrectAdUnit) {
            errorCode = 101;
        } else if (bidonError instanceof BidonError.Expired) {
            errorCode = 107;
        } else if (bidonError instanceof BidonError.AdNotReady) {
            errorCode = 104;
        } else if (bidonError instanceof BidonError.AuctionInProgress) {
            errorCode = 105;
        } else {
            // Fallback for any subtype not matched above.
            errorCode = 108;
        }

        return new BidMachineError(
                errorCode,
                bidonError.getMessage(),
                bidonError.getCause()
        );
    }

    // endregion
}
