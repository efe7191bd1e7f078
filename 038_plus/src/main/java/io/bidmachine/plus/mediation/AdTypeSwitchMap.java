/*
 * Builds a table from AdType ordinal to switch case number, so switches can branch on these ints:
 * Interstitial is 1, Rewarded is 2 and Banner is 3. A NoSuchFieldError on any constant leaves that
 * slot at 0.
 */
package io.bidmachine.plus.mediation;

import io.bidmachine.plus.mediation.ads.AdType;

public abstract class AdTypeSwitchMap {
    public static final int[] $SwitchMap$io$bidmachine$plus$mediation$ads$AdType;

    static {
        int[] iArr = new int[AdType.values().length];
        try {
            iArr[AdType.Interstitial.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            iArr[AdType.Rewarded.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            iArr[AdType.Banner.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$io$bidmachine$plus$mediation$ads$AdType = iArr;
    }
}
