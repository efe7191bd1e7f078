/*
 * Immutable price-floor value compared and hashed by its price, with static helpers for range
 * validation and the string form used by toString.
 */
package io.bidmachine.plus.mediation;

public final class PricefloorExtra {

    public final double price;

    public PricefloorExtra(double price) {
        this.price = price;
    }

    // True when no positive floor is set, or the value is finite and not below the floor.
    public static final boolean isValidRange(double min, double max) {
        // For example, min 1.0 with max 0.5 fails, while min 0.0 passes for any max, including
        // infinity or NaN.
        return min <= 0.0 || (Math.abs(max) <= Double.MAX_VALUE && max >= min);
    }

    public static String formatPrice(double price) {
        return "PricefloorExtra(price=" + price + ")";
    }

    @Override
    public final String toString() {
        return formatPrice(this.price);
    }

    @Override
    public final int hashCode() {
        return Double.hashCode(this.price);
    }

    @Override
    public final boolean equals(Object other) {
        // Double.compare makes NaN equal NaN and 0.0 differ from -0.0, which keeps equals
        // consistent with Double.hashCode.
        return other instanceof PricefloorExtra &&
                        Double.compare(this.price, ((PricefloorExtra) other).price) == 0;
    }
}
