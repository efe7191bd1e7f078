/*
 * Wraps another Flow so that each collection goes through an IabFilteringCollector placed around
 * the downstream collector.
 */
package io.bidmachine.plus.regulations;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;

public final class UpstreamFlow implements Flow {
    public final Flow upstream;

    public UpstreamFlow(Flow upstream) {
        this.upstream = upstream;
    }

    @Override
    public Object collect(FlowCollector collector, Continuation continuation) {
        // The suspension marker passes through so the coroutine can resume, and completion is
        // reported as Unit.
        Object result = upstream.collect(new IabFilteringCollector(collector), continuation);
        return result == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? result : Unit.INSTANCE;
    }
}
