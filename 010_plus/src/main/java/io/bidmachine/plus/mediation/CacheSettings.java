/*
 * Immutable value with a cache size, a threshold and a force-waterfall flag, compared, hashed and
 * printed by all three fields.
 */
package io.bidmachine.plus.mediation;

/** Cache configuration; defaults to a cache size of 1, a threshold of 1.0 and no forced waterfall launch. */
public final class CacheSettings {
    public final int cacheSize;
    public final double threshold;
    public final boolean forceWaterfallLaunch;

    public CacheSettings(int cacheSize, double threshold, boolean forceWaterfallLaunch) {
        this.cacheSize = cacheSize;
        this.threshold = threshold;
        this.forceWaterfallLaunch = forceWaterfallLaunch;
    }

    public CacheSettings() {
        // CacheSettingsStore hands out this default when a key has no entry.
        this(1, (double)1.0F, false);
    }

    @Override
    public final String toString() {
        return "CacheSettings(cacheSize=" + this.cacheSize + ", threshold=" + this.threshold + ", forceWaterfallLaunch=" + this.forceWaterfallLaunch + ")";
    }

    @Override
    public final int hashCode() {
        // Each field's hash is folded in with a factor of 31 in declaration order, so swapping two
        // field values usually changes the result.
        int result = Integer.hashCode(this.cacheSize);
        result = result * 31 + Double.hashCode(this.threshold);
        result = result * 31 + Boolean.hashCode(this.forceWaterfallLaunch);
        return result;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof CacheSettings)) {
            return false;
        } else {
            CacheSettings otherSettings = (CacheSettings)other;
            if (this.cacheSize != otherSettings.cacheSize) {
                return false;
            } else if (Double.compare(this.threshold, otherSettings.threshold) != 0) {
                return false;
            } else {
                return this.forceWaterfallLaunch == otherSettings.forceWaterfallLaunch;
            }
        }
    }
}
