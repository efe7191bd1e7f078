/*
 * Stores ask results in maps obtained from KeyedCache.getOrCreate, with createMap supplying a new
 * ConcurrentHashMap as the factory.
 */
package io.bidmachine.plus.mediation;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.TuplesKt;
import kotlin.jvm.functions.Function0;

public final class AskResultCache extends KeyedCache {

    public static final ConcurrentHashMap createMap() {
        return new ConcurrentHashMap();
    }

    /**
     * Entries are keyed by the Pair of value and resultType. Repeating the same key, value and
     * type replaces the earlier result, while a different type gets its own entry.
     */
    public final void put2(String key, String value, AskServerResultType resultType, AskResultValue resultValue) {
        ((Map)
                getOrCreate((Function0) AskResultCache::createMap, key)).put(
                        TuplesKt.to(value, resultType), resultValue
        );
    }
}
