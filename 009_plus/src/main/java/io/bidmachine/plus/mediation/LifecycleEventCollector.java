/*
 * Consumes each LifecycleEvent from an ad's flow on behalf of a ScopedAdLoader. It first records
 * the event in the loader's state controller, then hands the event to the loader's lifecycle
 * dispatcher. Because of that order, the state already reflects the event when dispatch runs.
 */
package io.bidmachine.plus.mediation;

import io.bidmachine.plus.internal.ads.StateController;
import io.bidmachine.plus.internal.ads.lifecycle.LifecycleEvent;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlinx.coroutines.flow.FlowCollector;

public final class LifecycleEventCollector implements FlowCollector {

    public final ScopedAdLoader owner;

    public LifecycleEventCollector(ScopedAdLoader owner) {
        this.owner = owner;
    }

    @Override
    public Object emit(Object value, Continuation continuation) {
        LifecycleEvent event = (LifecycleEvent) value;
        ((StateController) owner.stateController.stateController).set(event);
        Object result = owner.lifecycleDispatcher.dispatch(event, continuation);
        // If dispatch suspends, its marker is returned unchanged so the coroutine resumes later;
        // any other result becomes Unit.
        return result == IntrinsicsKt.getCOROUTINE_SUSPENDED()
                ? result
                : Unit.INSTANCE;
    }
}
