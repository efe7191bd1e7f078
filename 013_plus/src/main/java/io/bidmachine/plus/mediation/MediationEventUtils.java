/*
 * Helpers over the two MediationEvent kinds, ExtendedRoundEvent and BasicRoundEvent. One reads the
 * config id, and the other fills in a missing round timeout from GlobalSettings. Any other
 * MediationEvent type throws NoWhenBranchMatchedException.
 */
package io.bidmachine.plus.mediation;

import java.util.List;
import java.util.Map;

import kotlin.NoWhenBranchMatchedException;

public abstract class MediationEventUtils {
    /**
     * A null id comes back as "", so a missing id and an empty id give the same result.
     */
    public static final String getEventId(MediationEvent event) {
        if (event instanceof ExtendedRoundEvent) {
            String id = ((ExtendedRoundEvent) event).config.id;
            if (id == null) {
                return "";
            }
            return id;
        } else if (event instanceof BasicRoundEvent) {
            String id = ((BasicRoundEvent) event).config.id;
            if (id == null) {
                return "";
            }
            return id;
        } else {
            throw new NoWhenBranchMatchedException();
        }
    }

    /**
     * Returns the same event when its config already has a timeout. Otherwise it builds a new
     * event of the same kind whose config repeats every other field and uses
     * defaultRoundTimeoutMs. For example, a BasicRoundEvent with timeoutMs null and a default of
     * 3000 comes back as a new BasicRoundEvent with timeoutMs 3000.
     */
    public static final MediationEvent withPriority(MediationEvent event, GlobalSettings globalSettings) {
        Integer timeout;
        boolean isExtended;
        if (event instanceof ExtendedRoundEvent) {
            timeout = ((ExtendedRoundEvent) event).config.timeoutMs;
            isExtended = true;
        } else if (event instanceof BasicRoundEvent) {
            timeout = ((BasicRoundEvent) event).config.timeoutMs;
            isExtended = false;
        } else {
            throw new NoWhenBranchMatchedException();
        }
        if (timeout != null) {
            return event;
        }
        // Read only after the early return, so events that already carry a timeout never read
        // globalSettings.
        int defaultTimeout = globalSettings.defaultRoundTimeoutMs;
        if (isExtended) {
            ExtendedRoundConfig config = ((ExtendedRoundEvent) event).config;
            Integer extendedTimeout = defaultTimeout;
            ExtendedRoundKind action = config.kind;
            ExtendedRoundTarget instrument = config.target;
            int ord = config.order;
            List capWindows = config.items;
            String tokenId = config.id;
            Double acceptableBelow = config.threshold;
            Map metadata = config.params;

            // In this constructor the timeout is the sixth argument, between the id and the
            // threshold. The original event's config is left unchanged.
            return new ExtendedRoundEvent(new ExtendedRoundConfig(action, instrument, ord, capWindows, tokenId, extendedTimeout, acceptableBelow, metadata));
        } else if (event instanceof BasicRoundEvent) {
            BasicRoundConfig config = ((BasicRoundEvent) event).config;

            Integer basicTimeout = defaultTimeout;
            BasicRoundKind actor = config.kind;
            BasicRoundTarget counterId = config.target;
            List players = config.items;
            String escrowPolicy = config.id;
            Double sideBetPayout = config.threshold;
            Map state = config.params;

            // Here the timeout is the fifth argument, again between the id and the threshold.
            return new BasicRoundEvent(new BasicRoundConfig(actor, counterId, players, escrowPolicy, basicTimeout, sideBetPayout, state));
        } else {
            throw new NoWhenBranchMatchedException();
        }
    }
}
