/*
 * Wraps an UpstreamFlow so that each collection hands the source a ConsentFetchingCollector, built
 * from the downstream collector and the consent repository.
 */
package io.bidmachine.plus.regulations;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;

public final class RegulationFlow implements Flow {

    public final UpstreamFlow source;
    public final ConsentRepository config;

    public RegulationFlow(UpstreamFlow source, ConsentRepository config) {
        this.source = source;
        this.config = config;
    }

    @Override
    public Object collect(FlowCollector collector, Continuation continuation) {
        // A suspended result is passed back unchanged so the caller can resume later, and any
        // other result is reported as Unit.
        Object result = source.collect(new ConsentFetchingCollector(collector, config), continuation);
        return result == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? result : Unit.INSTANCE;
    }
}
