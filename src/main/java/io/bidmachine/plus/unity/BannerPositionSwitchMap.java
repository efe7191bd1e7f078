/*
 * Maps each banner position's ordinal to a fixed case number from 1 to 4, which the fit check and
 * the placement factory switch on.
 */
package io.bidmachine.plus.unity;

import io.bidmachine.plus.BannerPosition;

public abstract class BannerPositionSwitchMap {
    public static final int[] indexByPosition;

    static {
        // Positions without an entry stay 0 and reach the default branch, which throws; a constant
        // missing at runtime is skipped rather than failing class setup.
        int[] indices = new int[BannerPosition.values().length];
        try {
            indices[BannerPosition.HorizontalTop.ordinal()] = 1;
        } catch (NoSuchFieldError unused) {
        }
        try {
            indices[BannerPosition.HorizontalBottom.ordinal()] = 2;
        } catch (NoSuchFieldError unused2) {
        }
        try {
            indices[BannerPosition.VerticalLeft.ordinal()] = 3;
        } catch (NoSuchFieldError unused3) {
        }
        try {
            indices[BannerPosition.VerticalRight.ordinal()] = 4;
        } catch (NoSuchFieldError unused4) {
        }
        indexByPosition = indices;
    }
}
