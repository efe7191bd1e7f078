/*
 * Helpers over a Round that must be an RtbRoundResult or a CpmRoundResult; any other subtype
 * throws NoWhenBranchMatchedException. getId reads the wrapped round's id, and withRoundNumber
 * fills an unset roundTimeoutMs from globals.defaultRoundTimeoutMs.
 */
package io.bidmachine.plus.mediation;

import androidx.annotation.NonNull;

import kotlin.NoWhenBranchMatchedException;

public abstract class RoundOutputUtils {
    @NonNull
    public static final String getId(@NonNull Round round) {
        if (round instanceof RtbRoundResult) {
            String id = ((RtbRoundResult) round).value.id;
            // A null id is returned as an empty string.
            return id == null ? "" : id;
        } else if (round instanceof CpmRoundResult) {
            String id = ((CpmRoundResult) round).value.id;
            return id == null ? "" : id;
        } else {
            throw new NoWhenBranchMatchedException();
        }
    }

    @NonNull
    public static final Round withRoundNumber(@NonNull Round round, Globals globals) {
        boolean isRtb = round instanceof RtbRoundResult;
        Integer timeout;
        if (isRtb) {
            timeout = ((RtbRoundResult) round).value.roundTimeoutMs;
        } else {
            if (!(round instanceof CpmRoundResult)) {
                throw new NoWhenBranchMatchedException();
            }
            timeout = ((CpmRoundResult) round).value.roundTimeoutMs;
        }
        // A round that already has a timeout comes back as the same instance.
        if (timeout != null) {
            return round;
        }
        Integer defaultTimeout = Integer.valueOf(globals.defaultRoundTimeoutMs);
        if (isRtb) {
            RtbRound value = ((RtbRoundResult) round).value;
            // Rebuilds the round keeping every field except the timeout. With a null timeout and a
            // default of 3000, the new round's roundTimeoutMs is 3000.
            return new RtbRoundResult(new RtbRound(value.type, value.execution, value.tokenTimeoutMs, value.demands, value.id,
                    defaultTimeout, value.pricefloor, value.extra));
        }
        if (round instanceof CpmRoundResult) {
            CpmRound value = ((CpmRoundResult) round).value;
            return new CpmRoundResult(new CpmRound(value.type, value.execution, value.units, value.id,
                    defaultTimeout, value.priceFloor, value.extra));
        }
        throw new NoWhenBranchMatchedException();
    }
}
