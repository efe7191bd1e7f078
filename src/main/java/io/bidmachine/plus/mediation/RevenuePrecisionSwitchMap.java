/*
 * Lookup table from RevenuePrecision ordinals to case numbers: 1 for Exact, 2 for Estimated and 3
 * for Unknown. It is built once at class initialisation.
 */
package io.bidmachine.plus.mediation;

import io.bidmachine.plus.RevenuePrecision;

public abstract class RevenuePrecisionSwitchMap {
    public static final int[] $SwitchMap$io$bidmachine$plus$RevenuePrecision;

    static {
        int[] map = new int[RevenuePrecision.values().length];
        // A NoSuchFieldError for an absent constant leaves its slot at 0 instead of failing class
        // loading.
        try {
            map[RevenuePrecision.Exact.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            map[RevenuePrecision.Estimated.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            map[RevenuePrecision.Unknown.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$io$bidmachine$plus$RevenuePrecision = map;
    }
}
