/*
 * Table from each Gdpr constant's ordinal to a fixed case number: Applies is 1, DoesNotApply is 2
 * and Unknown is 3.
 */
package io.bidmachine.plus.mediation;

import io.bidmachine.plus.regulations.Gdpr;

public abstract class GdprSwitchMap {
    public static final int[] $SwitchMap$io$bidmachine$plus$regulations$Gdpr;

    static {
        // Sized by the enum at runtime. A constant missing at runtime throws NoSuchFieldError,
        // which is caught so that its slot stays 0.
        int[] ordinals = new int[Gdpr.values().length];
        try {
            ordinals[Gdpr.Applies.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            ordinals[Gdpr.DoesNotApply.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {}
        try {
            ordinals[Gdpr.Unknown.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {}
        $SwitchMap$io$bidmachine$plus$regulations$Gdpr = ordinals;
    }
}
