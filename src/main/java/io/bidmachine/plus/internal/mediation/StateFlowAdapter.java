/*
 * Exposes a StateFlow as a plain Flow whose collectors receive values through ConsumedStateFilter.
 */
package io.bidmachine.plus.internal.mediation;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;
import kotlinx.coroutines.flow.StateFlow;

public final class StateFlowAdapter<T> implements Flow<T> {

    public final Flow<T> flow;

    public StateFlowAdapter(StateFlow<T> flow) {
        this.flow = (Flow<T>) flow;
    }

    @Override
    public final Object collect(FlowCollector<? super T> collector, Continuation<? super Unit> $completion) {
        Object collect = ((Flow) flow).collect(new ConsumedStateFilter((FlowCollector) collector), $completion);
        // If the upstream collect suspends, the suspension marker must be returned as it is so the
        // caller resumes later; otherwise collection has finished and Unit is the result.
        if (collect == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            return collect;
        }
        return Unit.INSTANCE;
    }
}
