/*
 * Value type with no fields whose toString and hashCode are built from five constants:
 * timeThresholdMs 250, pixelThreshold 0.85, maxCountOverlappedViews 3 and two false flags.
 */
package io.bidmachine.plus.mediation;

// All parameters are fixed, so every instance is equal to every other.
public final class VisibilityParams {

    @Override
    public String toString() {
        return "VisibilityParams(timeThresholdMs=" + 250L + ", pixelThreshold=" + 0.85f + ", maxCountOverlappedViews=" + 3 + ", isIgnoreWindowFocus=" + false + ", isIgnoreOverlap=" + false + ")";
    }

    @Override
    public int hashCode() {
        // Uses the 31-multiplier fold of a data class over those constants, so the result is one
        // fixed number.
        return (((((((Long.hashCode(250L) * 31) + Float.hashCode(0.85f)) * 31) + Integer.hashCode(3)) * 31) + Boolean.hashCode(false)) * 31) + Boolean.hashCode(false);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof VisibilityParams)) {
            return false;
        }
        return Float.compare(0.85f, 0.85f) == 0;
    }
}
