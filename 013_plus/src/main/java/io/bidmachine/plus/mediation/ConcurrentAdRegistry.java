/*
 * Holds an EventBusHolder together with an initially empty ConcurrentHashMap that several threads
 * can read and update.
 */
package io.bidmachine.plus.mediation;

import java.util.concurrent.ConcurrentHashMap;

public final class ConcurrentAdRegistry {

    public final EventBusHolder adSource;
    public final ConcurrentHashMap registry = new ConcurrentHashMap();

    public ConcurrentAdRegistry(EventBusHolder adSource) {
        this.adSource = adSource;
    }
}
