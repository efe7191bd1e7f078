/*
 * Builds two lookup tables that turn an enum value into a small case number: one for BidType,
 * indexed by ordinal, and one for MediationKind, indexed by fixed slot.
 */
package io.bidmachine.plus.mediation;

import io.bidmachine.plus.mediation.stats.models.BidType;

public abstract class BidTypeSwitchMaps {
    public static final int[] $SwitchMap$io$bidmachine$plus$mediation$stats$models$BidType;
    public static final int[] $SwitchMap$io$bidmachine$plus$mediation$MediationKind;

    static {
        // The table is sized by the enum's value count, and any slot not assigned below stays 0.
        int[] bidTypeMap = new int[BidType.values().length];
        try {
            // RTB maps to 1 and CPM to 2. Each write sits in its own try, so a NoSuchFieldError
            // skips only that entry.
            bidTypeMap[BidType.RTB.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            bidTypeMap[BidType.CPM.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$io$bidmachine$plus$mediation$stats$models$BidType = bidTypeMap;
        int[] kindMap = new int[MediationKind.values().length];
        try {
            MediationKindCompanion companion = MediationKind.Companion;
            // Slots 1, 2, 0 and 3 receive cases 1, 2, 3 and 4 in that order.
            kindMap[1] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            MediationKindCompanion companion = MediationKind.Companion;
            kindMap[2] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            MediationKindCompanion companion = MediationKind.Companion;
            kindMap[0] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            MediationKindCompanion companion = MediationKind.Companion;
            kindMap[3] = 4;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$io$bidmachine$plus$mediation$MediationKind = kindMap;
    }
}
