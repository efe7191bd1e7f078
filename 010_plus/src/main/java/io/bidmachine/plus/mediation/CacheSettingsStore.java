/*
 * Keeps CacheSettings per string key in a concurrent map, each stored with an int priority.
 * putCacheSettings merges so that a key keeps the settings with the highest priority seen, and
 * getCacheSettings falls back to new default settings when a key has nothing stored.
 */
package io.bidmachine.plus.mediation;

import java.util.concurrent.ConcurrentHashMap;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.jvm.functions.Function2;

/** Default [CacheSettingsStoreApi].*/
public final class CacheSettingsStore implements CacheSettingsStoreApi {
    /**
     * Values are Pair(priority, CacheSettings), keyed by the storage key.
     */
    public final ConcurrentHashMap settingsByKey = new ConcurrentHashMap();

    /** Keeps the pair with the higher priority; the existing one wins on ties. */
    public static final Pair pickHigherPriority(Pair existing, Pair incoming) {
        if (((Number) incoming.getFirst()).intValue() > ((Number) existing.getFirst()).intValue()) {
            return incoming;
        }
        return existing;
    }

    public static final Pair applyMerge(Function2 function, Object existing, Object incoming) {
        return (Pair) function.invoke(existing, incoming);
    }

    public final CacheSettings getCacheSettings(String storageKey) {
        Pair entry = (Pair)this.settingsByKey.get(storageKey);
        CacheSettings settings;
        if (entry != null) {
            settings = (CacheSettings)entry.getSecond();
            if (settings != null) {
                return settings;
            }
        }

        return new CacheSettings();
    }

    /**
     * Here strategy is the map key, key the settings and value the priority; putting priority 2
     * then 1 keeps the priority-2 settings, while 1 then 2 replaces them.
     */
    public final void putCacheSettings(String strategy, CacheSettings key, int value) {
        ConcurrentHashMap settings = this.settingsByKey;
        Pair entry = TuplesKt.to(value, key);
        Function2 pickHigher = (existing, incoming) -> pickHigherPriority((Pair) existing, (Pair) incoming);
        // ConcurrentHashMap.merge applies the remap atomically per key, so concurrent puts for one
        // key cannot drop the higher-priority entry.
        settings.merge(strategy, entry, (existing, incoming) -> applyMerge(pickHigher, existing, incoming));
    }
}
