/*
 * Removes one fill result from the AdmissionController whenever an expiry event reaches this
 * collector.
 */
package io.bidmachine.plus.mediation;

import io.bidmachine.plus.mediation.adapter.AdapterEvent;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.FlowCollector;

public final class ExpiredEventCollector implements FlowCollector {

    public final FillResult adEntry;

    public final AdmissionController cache;

    public ExpiredEventCollector(AdmissionController cache, FillResult adEntry) {
        this.cache = cache;
        this.adEntry = adEntry;
    }

    @Override
    public Object emit(Object value, Continuation continuation) {
        // The cast requires the collected flow to carry only Expired events; any other type throws
        // ClassCastException.
        AdapterEvent.Expired expiredEvent = (AdapterEvent.Expired)value;
        this.cache.remove(this.adEntry);
        return Unit.INSTANCE;

    }

}
