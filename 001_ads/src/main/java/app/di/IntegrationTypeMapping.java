/*
 * Builds, once when the class loads, an array indexed by IntegrationType ordinal that maps
 * Exchange to 1, Mediation to 2 and every other constant to 0, for switching over that enum.
 */
package app.di;

import io.bidmachine.plus.IntegrationType;

/**
 * Switch table from IntegrationType ordinals to branch numbers.
 */
public abstract class IntegrationTypeMapping {
    public static final int[] $EnumSwitchMapping$0;

    static {
        int[] mapping = new int[IntegrationType.values().length];
        try {
            mapping[IntegrationType.Exchange.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            mapping[IntegrationType.Mediation.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {}
        $EnumSwitchMapping$0 = mapping;
    }
}
