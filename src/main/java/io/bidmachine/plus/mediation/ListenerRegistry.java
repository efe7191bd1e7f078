/*
 * Keeps MediationDestroyable listeners in a CopyOnWriteArraySet, whose iteration works on a
 * snapshot. Reports whether any listener's auction slots finished without a result.
 */
package io.bidmachine.plus.mediation;

import java.util.Collection;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArraySet;

public final class ListenerRegistry {
    public final CopyOnWriteArraySet<MediationDestroyable> listeners = new CopyOnWriteArraySet<>();


    public final boolean hasActiveListener() {
        Collection<MediationDestroyable> registered = listeners;
        if (registered.isEmpty()) {
            return false;
        }
        Iterator<MediationDestroyable> iterator = registered.iterator();
        while (iterator.hasNext()) {
            MediationDestroyable listener = iterator.next();
            // Every listener is cast to AuctionController, so any other registered type throws
            // ClassCastException. A completed slot set whose resultRef is still null counts as
            // active.
            if (((AuctionController) listener).slots.completed) {
                Object resultRef = ((AuctionController) listener).slots.resultRef.get();
                if (resultRef == null) {
                    return true;
                }
            }
        }
        return false;
    }
}
