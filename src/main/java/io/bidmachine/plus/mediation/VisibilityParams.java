/*
 * Fixed visibility settings. Every instance reports the same five values: a 250 ms time threshold,
 * a pixel threshold of 0.85, up to 3 overlapped views, and both ignore flags false.
 */
package io.bidmachine.plus.mediation;

public final class VisibilityParams {

    public final long getTimeThresholdMs() {
        return 250L;
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof VisibilityParams)) {
            return false;
        }
        // The test compares a constant with itself, so any two VisibilityParams are equal,
        // consistent with the constant hashCode below.
        if (Float.compare(0.85f, 0.85f) != 0) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // Folds the five fixed values with the 31 multiplier, giving the same hash for every
        // instance.
        int hash = Long.hashCode(250L) * 31;
        hash = (Float.hashCode(0.85f) + hash) * 31;
        hash = (Integer.hashCode(3) + hash) * 31;
        hash = (Boolean.hashCode(false) + hash) * 31;
        return Boolean.hashCode(false) + hash;
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder("VisibilityParams(timeThresholdMs=");
        sb.append(250L);
        sb.append(", pixelThreshold=");
        sb.append(0.85f);
        sb.append(", maxCountOverlappedViews=");
        sb.append(3);
        sb.append(", isIgnoreWindowFocus=");
        sb.append(false);
        sb.append(", isIgnoreOverlap=");
        sb.append(false);
        sb.append(")");
        return sb.toString();
    }
}
