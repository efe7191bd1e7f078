/*
 * Gives each AdType constant a fixed small number (Banner 1, Interstitial 2, Rewarded 3) so that
 * switch statements can branch on AdType through its ordinal.
 */
package io.bidmachine.plus.mediation;

import io.bidmachine.plus.mediation.ads.AdType;

public abstract class AdTypeOrdinalMap {
    public static final int[] $SwitchMap$io$bidmachine$plus$mediation$ads$AdType;

    static {
        // The array has one slot per AdType value, and any slot not assigned below stays 0.
        int[] map = new int[AdType.values().length];
        try {
            // If a constant is missing at run time, NoSuchFieldError is caught and only that slot
            // stays 0, so the initializer still finishes.
            map[AdType.Banner.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            map[AdType.Interstitial.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            map[AdType.Rewarded.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$io$bidmachine$plus$mediation$ads$AdType = map;
    }
}
