package io.bidmachine.plus.mediation;

import org.bidon.sdk.logs.analytic.Precision;

/**
 * Lookup table used by switches over Precision; an entry left at 0 matches no case.
 */
public abstract class PrecisionSwitchMappings {

    // Maps each Precision ordinal to its switch case label.
    public static final int[] PRECISION_SWITCH_MAP;

    static {
        int[] map = new int[Precision.values().length];
        // A NoSuchFieldError leaves that entry at 0 instead of failing class initialisation.
        try {
            map[Precision.Precise.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            map[Precision.Estimated.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        PRECISION_SWITCH_MAP = map;
    }
}
