/*
 * Keeps one shared concurrent map; removeInstance drops every entry whose value is that very
 * adapter object, matched by reference.
 */
package io.bidmachine.plus.adapters.applovinmax;

import java.util.concurrent.ConcurrentHashMap;

public abstract class AdInstanceRegistry {

    public static final ConcurrentHashMap registry = new ConcurrentHashMap<>();

    public static void removeInstance(IronsourceRewardedAdapter instance) {
        registry.values().removeIf(value -> value == instance);
    }

}
