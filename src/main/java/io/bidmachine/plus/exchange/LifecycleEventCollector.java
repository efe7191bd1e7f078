/*
 * Flow collector that applies each lifecycle event to the ad's state and then forwards it to the
 * event dispatcher, taking both from one FullscreenAdLoader.
 */
package io.bidmachine.plus.exchange;

import io.bidmachine.plus.internal.ads.lifecycle.LifecycleEvent;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlinx.coroutines.flow.FlowCollector;

public final class LifecycleEventCollector implements FlowCollector {

    public final FullscreenAdLoader controller;

    public LifecycleEventCollector(FullscreenAdLoader controller) {
        this.controller = controller;
    }

    @Override
    public Object emit(Object value, Continuation continuation) {

        LifecycleEvent lifecycleEvent = (LifecycleEvent) value;
        FullscreenAdLoader self = controller;
        self.getPresenter().stateController.set(lifecycleEvent);
        Object dispatchResult = self.getEventDispatcher().dispatch(lifecycleEvent, continuation);
        // If dispatch suspends, the marker is passed up so this emit suspends too, and the flow
        // waits for delivery before the next event.
        if (dispatchResult == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            return dispatchResult;
        }
        return Unit.INSTANCE;
    }
}
