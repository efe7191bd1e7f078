/*
 * Reads the current state from the value of its intent flow. A failed show is recorded as the
 * consumed state, and every other lifecycle event goes to the base class handling.
 */
package io.bidmachine.plus.internal.mediation;

import io.bidmachine.plus.AdState;
import io.bidmachine.plus.internal.ads.StateController;
import io.bidmachine.plus.internal.ads.lifecycle.LifecycleEvent;

public final class StateControllerImpl extends StateController {

    public StateControllerImpl() {
        super();
    }

    @Override
    public final AdState getCurrent() {
        return getIntent().getValue();
    }

    @Override
    public final void set(LifecycleEvent event) {
        if (event instanceof LifecycleEvent.ShowFailed) {
            set(AdState.Consumed.INSTANCE);
        } else {
            super.set(event);
        }
    }
}
