/*
 * Stores JsonValue payloads per cache key. The map for each cache key is obtained through
 * getOrCreate with newEntryMap as its factory, and entries in it are keyed by the (key, AskType)
 * pair.
 */
package io.bidmachine.plus.mediation;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.TuplesKt;
import kotlin.jvm.functions.Function0;

public final class PayloadCache extends AdCacheBase {

    public static final ConcurrentHashMap newEntryMap() {
        return new ConcurrentHashMap<>();
    }

    public final void store(String cacheKey, String key, AskType type, JsonValue value) {
        ((Map) getOrCreate((Function0) PayloadCache::newEntryMap, cacheKey)).put(TuplesKt.to(key, type), value);
    }

}
