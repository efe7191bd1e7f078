package io.bidmachine.plus.mediation;

/**
 * Maps StopConditionOp ordinals 0..2 to switch cases 1..3; any other ordinal stays 0 and hits
 * default.
 */
public abstract class StopConditionOpSwitchMap {
    /**
     * Indexed by StopConditionOp ordinal. With the current order, a switch on a slot reads 1 as
     * eq, 2 as gte and 3 as lte.
     */
    public static final int[] $EnumSwitchMapping$0;

    static {
        // The array is sized from values(), so an op added later keeps slot 0 and goes to default.
        int[] iArr = new int[StopConditionOp.values().length];
        // Each slot is guarded so a missing constant leaves 0 instead of failing class init.
        try {
            iArr[0] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            iArr[1] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            iArr[2] = 3;
        } catch (NoSuchFieldError e) {}
        $EnumSwitchMapping$0 = iArr;
    }
}
