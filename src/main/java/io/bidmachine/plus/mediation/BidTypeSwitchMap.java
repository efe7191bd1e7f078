/*
 * Static lookup tables, filled once at class initialisation, that turn enum ordinals into small
 * case numbers: one table for BidType and one for PricingMode.
 */
package io.bidmachine.plus.mediation;

import io.bidmachine.plus.mediation.stats.models.BidType;

public abstract class BidTypeSwitchMap {
    public static final int[] $SwitchMap$io$bidmachine$plus$mediation$stats$models$BidType;
    public static final int[] $SwitchMap$io$bidmachine$plus$mediation$PricingMode;

    static {
        int[] bidTypeMap = new int[BidType.values().length];
        try {
            // Each store is wrapped so that a NoSuchFieldError, raised when a constant is absent
            // at run time, leaves that slot at 0 instead of failing class loading.
            bidTypeMap[BidType.RTB.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            bidTypeMap[BidType.CPM.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$io$bidmachine$plus$mediation$stats$models$BidType = bidTypeMap;

        // indices are the PricingMode ordinals
        int[] modeMap = new int[PricingMode.values().length];
        // These slots use fixed indices, not ordinal() calls. For example, ordinal 1 maps to case
        // 1, ordinal 0 to case 3 and ordinal 3 to case 4.
        try {
            modeMap[1] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            modeMap[2] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            modeMap[0] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            modeMap[3] = 4;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$io$bidmachine$plus$mediation$PricingMode = modeMap;
    }
}
