/*
 * Turns a PriceFloor into a concrete price. Mode ordinal 0 returns the rule value as it is. Mode
 * ordinal 1 moves a reference price up or down by a percentage or an absolute amount, and returns
 * null if the rule lacks a type or a direction. The result is never below 0.
 */
package io.bidmachine.plus.mediation;

import kotlin.NoWhenBranchMatchedException;
import kotlin.ranges.RangesKt;

public abstract class PriceFloorCalculator {
    public static final Double computePrice(PriceFloor floor, double mediationUnitPrice, Double unitPrice) {
        double pricePerUnit;
        double basePrice;
        int modeOrdinal = floor.mode.ordinal();
        if (modeOrdinal == 0) {
            pricePerUnit = floor.ruleValue;
        } else {
            if (modeOrdinal != 1) {
                throw new NoWhenBranchMatchedException();
            }
            if (floor.type == null || floor.direction == null) {
                return null;
            }
            // A mediation price of zero or less is replaced by 0.01.
            pricePerUnit = mediationUnitPrice > 0.0 ? mediationUnitPrice : 0.01d;
            // The percentage is taken of unitPrice only when base is BestFill and unitPrice is
            // given; otherwise it is taken of the mediation price.
            if (floor.base != PriceFloorBase.BestFill || unitPrice == null) {
                basePrice = pricePerUnit;
            } else {
                basePrice = unitPrice;
            }
            int typeOrdinal = floor.type.ordinal();
            double priceDiff;
            if (typeOrdinal == 0) {
                // For example, with price 2.0, type ordinal 0 and rule value 10, the difference is
                // 0.2; direction 0 then gives 2.2 and direction 1 gives 1.8.
                priceDiff = basePrice * floor.ruleValue / 100;
            } else if (typeOrdinal == 1) {
                priceDiff = floor.ruleValue;
            } else {
                throw new NoWhenBranchMatchedException();
            }
            int directionOrdinal = floor.direction.ordinal();
            if (directionOrdinal == 0) {
                pricePerUnit = pricePerUnit + priceDiff;
            } else if (directionOrdinal == 1) {
                pricePerUnit = pricePerUnit - priceDiff;
            } else {
                throw new NoWhenBranchMatchedException();
            }
        }
        // Clamps negative results to 0: for example, 1.0 minus an absolute 1.5 becomes 0.0.
        return RangesKt.coerceAtLeast(pricePerUnit, 0.0d);
    }
}
