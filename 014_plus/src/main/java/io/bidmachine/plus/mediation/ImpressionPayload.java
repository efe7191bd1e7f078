/*
 * Holds the price and revenue of one impression together with the precision of the revenue figure.
 * It gives the class value equality, so two payloads with the same numbers compare and hash alike.
 */
package io.bidmachine.plus.mediation;

import kotlin.collections.SetsKt;

/**
 * Impression pricing data.
 * <p>
 * paidPrice: CPM price; paidRevenue: paid revenue; revenuePrecision: how reliable the revenue figure is.
 */
public final class ImpressionPayload {
    public final double paidPrice;
    public final double paidRevenue;
    public final RevenuePrecision revenuePrecision;

    static {
        SetsKt.hashSetOf(new String[]{"paid_price", "paid_revenue", "revenue_precision"});
        SetsKt.hashSetOf(new String[]{"paid_price", "paid_revenue", "revenue_precision"});
    }

    public ImpressionPayload(
            double paidPrice,
            double paidRevenue,
            RevenuePrecision revenuePrecision
    ) {
        this.paidPrice = paidPrice;
        this.paidRevenue = paidRevenue;
        this.revenuePrecision = revenuePrecision;
    }

    @Override
    public final String toString() {
        return "ImpressionPayload(paidPrice=" + paidPrice + ", paidRevenue=" + paidRevenue
                + ", revenuePrecision=" + revenuePrecision + ")";
    }

    @Override
    public final int hashCode() {
        // Combines the fields with a multiplier of 31: (hash(paidPrice) * 31 + hash(paidRevenue))
        // * 31 + hash(revenuePrecision).
        int result = Double.hashCode(paidPrice) * 31;
        int result1 = (Double.hashCode(paidRevenue) + result) * 31;
        return revenuePrecision.hashCode() + result1;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ImpressionPayload other)) {
            return false;
        }
        // Double.compare rather than == makes NaN equal to NaN and tells 0.0 from -0.0, which
        // agrees with Double.hashCode.
        if (Double.compare(paidPrice, other.paidPrice) != 0) {
            return false;
        }
        if (Double.compare(paidRevenue, other.paidRevenue) != 0) {
            return false;
        }
        return revenuePrecision == other.revenuePrecision;
    }
}
