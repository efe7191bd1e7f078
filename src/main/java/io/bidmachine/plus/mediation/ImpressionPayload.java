/*
 * Immutable value holding a paid price, a paid revenue and their RevenuePrecision. Equality and
 * hashing cover all three fields.
 */
package io.bidmachine.plus.mediation;

import io.bidmachine.plus.RevenuePrecision;

import kotlin.collections.SetsKt;

public final class ImpressionPayload {
    public final double paidPrice;
    public final double paidRevenue;
    public final RevenuePrecision revenuePrecision;

    static {
        SetsKt.hashSetOf(new String[]{"paid_price", "paid_revenue", "revenue_precision"});
        SetsKt.hashSetOf(new String[]{"paid_price", "paid_revenue", "revenue_precision"});
    }

    public ImpressionPayload(double paidPrice, double paidRevenue, RevenuePrecision revenuePrecision) {
        this.paidPrice = paidPrice;
        this.paidRevenue = paidRevenue;
        this.revenuePrecision = revenuePrecision;
    }

    @Override
    public final String toString() {
        return "ImpressionPayload(paidPrice=" + paidPrice + ", paidRevenue=" + paidRevenue + ", revenuePrecision="
                + revenuePrecision + ")";
    }

    @Override
    public final int hashCode() {
        // Combines the parts as (h(price)*31 + h(revenue))*31 + h(precision). revenuePrecision
        // must be non-null, or this throws NullPointerException.
        int result = Double.hashCode(paidPrice) * 31;
        result = (Double.hashCode(paidRevenue) + result) * 31;
        return revenuePrecision.hashCode() + result;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ImpressionPayload payload)) {
            return false;
        }
        // Double.compare rather than ==, so NaN equals NaN and 0.0 differs from -0.0. This matches
        // Double.hashCode and keeps equal objects' hashes equal.
        if (Double.compare(paidPrice, payload.paidPrice) != 0) {
            return false;
        }
        if (Double.compare(paidRevenue, payload.paidRevenue) != 0) {
            return false;
        }
        if (revenuePrecision != payload.revenuePrecision) {
            return false;
        }
        return true;
    }
}
