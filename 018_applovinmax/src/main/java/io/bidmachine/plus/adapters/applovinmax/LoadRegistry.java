package io.bidmachine.plus.adapters.applovinmax;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.jvm.functions.Function0;

//file:noinspection all
public final class LoadRegistry {

    /**
     * Shared registry; entries is a ConcurrentHashMap, so calls may come from several threads.
     */
    public static final LoadRegistry instance = new LoadRegistry();

    public final ConcurrentHashMap<String, AdLoader> entries;

    public LoadRegistry() {
        entries = new ConcurrentHashMap<>();
    }

    // Invokes the callback and always stores the new loader
    public static final AdLoader keepAfterInvoke(Function0 onLoadException, AdLoader loader, String placement, AdLoader current) {
        // The callback runs inside compute, while the entry for this placement is locked, and runs
        // even when no previous loader existed.
        onLoadException.invoke();
        return loader;
    }

    // Drops the entry (after invoking the callback) only if it still holds the given loader
    public static final AdLoader removeIfSame(AdLoader loader, Function0 onLoadException, String placement, AdLoader current) {
        // Compares by identity, so a loader already replaced by a newer one for the same placement
        // is left in place and its callback is not run.
        if (current == loader) {
            onLoadException.invoke();
            return null;
        }
        return current;
    }

    // Store / replace entry for placement
    public final void update(String placement, AdLoader loader, Function0 onLoadException) {
        entries.compute(placement, (key, current) -> keepAfterInvoke(onLoadException, loader, key, current));
    }

    // Remove mapping only if it still points to the given loader
    public final void remove(AdLoader loader, Function0 onLoadException) {
        String placement = null;
        // Linear scan finds the loader's placement; the identity check is repeated inside
        // computeIfPresent because the entry may change after the scan.
        for (Map.Entry<String, AdLoader> entry : entries.entrySet()) {
            if (entry.getValue() == loader) {
                placement = entry.getKey();
                break;
            }
        }
        if (placement != null) {
            entries.computeIfPresent(placement, (key, current) -> removeIfSame(loader, onLoadException, key, current));
        }
    }
}
