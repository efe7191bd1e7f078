package io.bidmachine.plus.exchange;

import io.bidmachine.plus.internal.ads.lifecycle.LifecycleEvent;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlinx.coroutines.flow.FlowCollector;

/**
 * Applies each flowed lifecycle event to the controller's state, then hands it to the dispatcher.
 */
public final class LifecycleEventCollector implements FlowCollector {

    public final AdLoadController controller;

    public LifecycleEventCollector(AdLoadController controller) {
        this.controller = controller;
    }

    @Override
    public Object emit(Object value, Continuation continuation) {

        LifecycleEvent lifecycleEvent = (LifecycleEvent) value;
        AdLoadController self = controller;
        // State is updated before dispatch, so listeners reached through the dispatcher already
        // observe the new state.
        self.core.stateController.set(lifecycleEvent);
        Object dispatchResult = self.eventDispatcher.dispatch(lifecycleEvent, continuation);
        // A suspended dispatch must return the marker unchanged so the coroutine machinery resumes
        // this collector later.
        if (dispatchResult == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            return dispatchResult;
        }
        return Unit.INSTANCE;
    }
}
