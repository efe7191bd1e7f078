/*
 * Immutable value describing a price floor rule. Mode and the numeric rule value are required,
 * while type, direction, per and base may be null. equals and hashCode cover all six fields; the
 * double is compared with Double.compare, so NaN equals NaN and 0.0 differs from -0.0.
 */
package io.bidmachine.plus.mediation;

import java.util.HashSet;

import kotlin.collections.SetsKt;

public final class PriceFloor {
    public final EventType mode;
    public final double ruleValue;
    public final NetworkType type;
    public final ValueType direction;
    public final PerUnit per;
    public final PriceFloorBase base;

    public PriceFloor(EventType mode, double ruleValue, NetworkType type, ValueType direction, PerUnit per, PriceFloorBase base) {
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
        // Uses the usual multiply-by-31 hash over the fields in declaration order. Each nullable
        // field adds 0 when it is null, but mode is dereferenced directly and so must not be null.
        int iHashCode = (Double.hashCode(this.ruleValue) + (this.mode.hashCode() * 31)) * 31;
        NetworkType networkType = this.type;
        int iHashCode2 = (iHashCode + (networkType == null ? 0 : networkType.hashCode())) * 31;
        ValueType valueType = this.direction;
        int iHashCode3 = (iHashCode2 + (valueType == null ? 0 : valueType.hashCode())) * 31;
        PerUnit perValue = this.per;
        int iHashCode4 = (iHashCode3 + (perValue == null ? 0 : perValue.hashCode())) * 31;
        PriceFloorBase baseValue = this.base;
        return iHashCode4 + (baseValue != null ? baseValue.hashCode() : 0);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PriceFloor)) {
            return false;
        }
        PriceFloor priceFloor = (PriceFloor) obj;
        // The non-double fields are compared by reference with ==, not with equals.
        return this.mode == priceFloor.mode && Double.compare(this.ruleValue, priceFloor.ruleValue) == 0 && this.type == priceFloor.type && this.direction == priceFloor.direction && this.per == priceFloor.per && this.base == priceFloor.base;
    }

    /**
     * Lists only mode and value as required keys; the other four fields are optional.
     */
    public static final HashSet requiredFields = SetsKt.hashSetOf(new String[]{"mode", "value"});

    static {
        SetsKt.hashSetOf(new String[]{"mode", "value", "type", "direction", "per", "base"});
    }

}
