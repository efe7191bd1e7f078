/*
 * Immutable value holding an impression's paid price, paid revenue and revenue precision.
 * Equality, hashing and toString all cover the three fields.
 */
package io.bidmachine.plus.mediation;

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
        return "ImpressionPayload(paidPrice=" + this.paidPrice + ", paidRevenue=" + this.paidRevenue + ", revenuePrecision=" + this.revenuePrecision + ")";
    }

    @Override
    public final int hashCode() {
        // Folds the fields as (hash(paidPrice)*31 + hash(paidRevenue))*31 +
        // hash(revenuePrecision), so equal payloads hash alike. revenuePrecision must be non-null
        // or this throws NullPointerException.
        return this.revenuePrecision.hashCode() + ((Double.hashCode(this.paidRevenue) + (Double.hashCode(this.paidPrice) * 31)) * 31);
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ImpressionPayload)) {
            return false;
        }
        final ImpressionPayload f = (ImpressionPayload) other;
        // Double.compare is used rather than ==, so NaN equals NaN and 0.0 differs from -0.0,
        // which matches Double.hashCode.
        if (Double.compare(this.paidPrice, f.paidPrice) != 0) {
            return false;
        }
        // revenuePrecision is compared with ==, by identity.
        return Double.compare(this.paidRevenue, f.paidRevenue) != 0
                ? false
                : this.revenuePrecision == f.revenuePrecision;
    }
}
