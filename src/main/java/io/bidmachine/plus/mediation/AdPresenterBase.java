/*
 * Base for presenters that share one AdStateController and one adObject slot for the loaded
 * network ad. Subclasses define createFlow to load and destroy to release, while getStateFlow
 * always returns the controller's state.
 */
package io.bidmachine.plus.mediation;

import android.content.Context;

import io.bidmachine.plus.AdState;
import io.bidmachine.plus.Destroyable;
import io.bidmachine.plus.ads.AdWinLossNotifier;
import io.bidmachine.plus.internal.ads.AdStateful;

import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.StateFlow;

public abstract class AdPresenterBase implements
        AdStateful,
        AdWinLossNotifier,
        Destroyable {

    public final AdStateController stateController = new AdStateController();

    public Object adObject;

    @Override
    public final StateFlow<AdState> getStateFlow() {
        return stateController.getState();
    }

    @Override
    public abstract void destroy();

    public abstract Flow<AdState> createFlow(Context applicationContext, String tag);
}
