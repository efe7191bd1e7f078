/*
 * Immutable value holding cache settings: a size, a threshold and a waterfall-launch flag,
 * compared and hashed by all three fields.
 */
package io.bidmachine.plus.mediation;

public final class CacheSettings {
    public final int cacheSize;
    public final double threshold;
    public final boolean forceWaterfallLaunch;

    public CacheSettings(int cacheSize, double threshold, boolean forceWaterfallLaunch) {
        this.cacheSize = cacheSize;
        this.threshold = threshold;
        this.forceWaterfallLaunch = forceWaterfallLaunch;
    }

    /**
     * These defaults are what CacheSettingsStore.get returns when nothing usable is stored: size
     * 1, threshold 1.0, and no forced waterfall launch.
     */
    public CacheSettings() {
        this(1, 1.0d, false);
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof CacheSettings)) {
            return false;
        }
        if (this.cacheSize != ((CacheSettings) other).cacheSize) {
            return false;
        }
        // Double.compare makes NaN equal to NaN and tells 0.0 apart from -0.0, which keeps equals
        // consistent with Double.hashCode.
        if (Double.compare(this.threshold, ((CacheSettings) other).threshold) != 0) {
            return false;
        }
        if (this.forceWaterfallLaunch != ((CacheSettings) other).forceWaterfallLaunch) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // Uses the usual 31-multiplier combination of the three field hashes, in declaration
        // order.
        int hash = Integer.hashCode(this.cacheSize) * 31;
        hash = (Double.hashCode(this.threshold) + hash) * 31;
        return Boolean.hashCode(this.forceWaterfallLaunch) + hash;
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder("CacheSettings(cacheSize=");
        sb.append(this.cacheSize);
        sb.append(", threshold=");
        sb.append(this.threshold);
        sb.append(", forceWaterfallLaunch=");
        sb.append(this.forceWaterfallLaunch);
        sb.append(")");
        return sb.toString();
    }
}
