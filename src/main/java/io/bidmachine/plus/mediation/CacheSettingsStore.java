/*
 * Stores cache settings per placement id in a concurrent map, each tagged with an int priority, so
 * competing writers resolve to the highest-priority settings.
 */
package io.bidmachine.plus.mediation;

import java.util.concurrent.ConcurrentHashMap;

import kotlin.Pair;
import kotlin.TuplesKt;

public final class CacheSettingsStore implements CacheStore {

    /**
     * Maps a placement id to a Pair of (Integer priority, CacheSettings).
     */
    public final ConcurrentHashMap entries;

    public CacheSettingsStore() {
        entries = new ConcurrentHashMap();
    }

    /**
     * Returns a fresh default CacheSettings when the id is unknown or was stored with null
     * settings.
     */
    public final CacheSettings get(String str) {
        Pair pair = (Pair) this.entries.get(str);
        if (pair != null) {
            CacheSettings cacheSettings = (CacheSettings) pair.getSecond();
            if (cacheSettings != null) {
                return cacheSettings;
            }
        }
        return new CacheSettings();
    }

    // Keeps whichever entry has the higher priority; on a tie the existing one stays.
    public final void put(String str, CacheSettings cacheSettings, int priority) {
        // merge runs the chooser atomically per key. For example, a stored priority of 2 is
        // replaced by a put at 5 but kept against a put at 1.
        this.entries.merge(
            str,
            TuplesKt.to(priority, cacheSettings),
            (old, curr) -> Pair((Pair) old, (Pair) curr));
    }

    public static final Pair Pair(Pair f, Pair s) {
        if (((Number) s.getFirst()).intValue() > ((Number) f.getFirst()).intValue()) {
            return s;
        }
        return f;
    }

}
