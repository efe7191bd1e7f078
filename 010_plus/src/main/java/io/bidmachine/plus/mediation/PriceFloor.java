/*
 * Immutable description of a price floor rule: a mode and a numeric value, plus optional type,
 * direction, per and base settings. equals, hashCode and toString cover all six fields, and each
 * of the four optional fields counts as 0 in the hash when it is null.
 */
package io.bidmachine.plus.mediation;

import java.util.HashSet;

import kotlin.collections.SetsKt;

public final class PriceFloor {
    public final PriceFloorMode mode;
    public final double ruleValue;
    public final PriceFloorType type;
    public final PriceFloorDirection direction;
    public final PriceFloorPer per;
    public final PriceFloorBase base;

    /**
     * Names the keys for the two fields this class treats as always present: ruleValue is a
     * primitive and mode is hashed without a null check.
     */
    public static final HashSet requiredKeys = SetsKt.hashSetOf(new String[]{"mode", "value"});

    static {
        SetsKt.hashSetOf(new String[]{"mode", "value", "type", "direction", "per", "base"});
    }

    public PriceFloor(PriceFloorMode mode, double ruleValue, PriceFloorType type, PriceFloorDirection direction, PriceFloorPer per, PriceFloorBase base) {
        this.mode = mode;
        this.ruleValue = ruleValue;
        this.type = type;
        this.direction = direction;
        this.per = per;
        this.base = base;
    }

    @Override
    public final String toString() {
        return "PriceFloor(mode=" + this.mode + ", ruleValue=" + this.ruleValue + ", type=" + this.type + ", direction=" + this.direction + ", per=" + this.per + ", base=" + this.base + ")";
    }

    @Override
    public final int hashCode() {
        // mode is dereferenced directly, so a PriceFloor built with a null mode throws
        // NullPointerException from hashCode.
        int result = this.mode.hashCode();
        result = result * 31 + Double.hashCode(this.ruleValue);
        PriceFloorType floorType = this.type;
        int fieldHash;
        if (floorType == null) {
            fieldHash = 0;
        } else {
            fieldHash = floorType.hashCode();
        }

        // Each step multiplies the running hash by 31 and adds the next field's hash, so field
        // order matters for the result.
        result = result * 31 + fieldHash;
        PriceFloorDirection floorDirection = this.direction;
        if (floorDirection == null) {
            fieldHash = 0;
        } else {
            fieldHash = floorDirection.hashCode();
        }

        result = result * 31 + fieldHash;
        PriceFloorPer floorPer = this.per;
        if (floorPer == null) {
            fieldHash = 0;
        } else {
            fieldHash = floorPer.hashCode();
        }

        result = result * 31 + fieldHash;
        PriceFloorBase floorBase = this.base;
        if (floorBase == null) {
            fieldHash = 0;
        } else {
            fieldHash = floorBase.hashCode();
        }

        result = result * 31 + fieldHash;
        return result;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof PriceFloor)) {
            return false;
        } else {
            PriceFloor otherFloor = (PriceFloor)other;
            // Every field except ruleValue is compared by identity; ruleValue uses Double.compare,
            // so NaN equals NaN, which agrees with Double.hashCode.
            if (this.mode != otherFloor.mode) {
                return false;
            } else if (Double.compare(this.ruleValue, otherFloor.ruleValue) != 0) {
                return false;
            } else if (this.type != otherFloor.type) {
                return false;
            } else if (this.direction != otherFloor.direction) {
                return false;
            } else if (this.per != otherFloor.per) {
                return false;
            } else {
                return this.base == otherFloor.base;
            }
        }
    }
}
