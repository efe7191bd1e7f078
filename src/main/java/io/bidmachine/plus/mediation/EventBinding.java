/*
 * Holds an Identifiable adapter event together with a StorageMarker evaluator, both fixed at
 * construction.
 */
package io.bidmachine.plus.mediation;

public final class EventBinding {

    public final Identifiable adapterEvent;
    public final StorageMarker evaluator;

    public EventBinding(
            final Identifiable adapterEvent,
            final StorageMarker evaluator) {

        this.adapterEvent = adapterEvent;
        this.evaluator = evaluator;

    }

}
