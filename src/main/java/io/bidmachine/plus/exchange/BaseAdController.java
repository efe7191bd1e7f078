/*
 * Shared base for ad controllers. It holds the current ad and its request as public fields and
 * exposes their state through an AdStateController. It forwards mediation win/loss to the request
 * and tears both down on destroy, reading the fields at call time; subclasses supply loadAd.
 */
package io.bidmachine.plus.exchange;

import android.app.Activity;

import io.bidmachine.AdRequest;
import io.bidmachine.IAd;
import io.bidmachine.plus.AdState;
import io.bidmachine.plus.Destroyable;
import io.bidmachine.plus.ads.AdWinLossNotifier;
import io.bidmachine.plus.internal.ads.AdStateful;

import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.StateFlow;

public abstract class BaseAdController implements AdWinLossNotifier, AdStateful, Destroyable {

    /**
     * The supplier reads the ad field on each call, so the state controller sees whichever ad is
     * current, not the one present at construction.
     */
    public final AdStateController state = new AdStateController(() -> getAdInstance(BaseAdController.this));

    public IAd ad;

    public AdRequest request;

    @Override
    public final StateFlow<AdState> getStateFlow() {
        return state.getState();
    }


    public abstract Flow<AdState> loadAd(Activity activity, String placement);

    @Override
    public void destroy() {
        IAd ad = getAdInstance(this);
        if (ad != null) {
            ad.destroy();
        }
        this.ad = null;
        AdRequest request = this.request;
        if (request != null) {
            request.destroy();
        }
        this.request = null;
        // Both fields are cleared before the state becomes Destroyed, so a second call finds them
        // null and only sets Destroyed again.
        state.set(AdState.Destroyed.INSTANCE);
    }

    @Override
    public final void notifyWin() {
        AdRequest request = this.request;
        if (request != null) {
            request.notifyMediationWin();
        }
    }

    @Override
    public final void notifyLoss(double secondPrice, String impressionId) {
        AdRequest request = this.request;
        if (request != null) {
            // The request takes the impression id first and the price second, the reverse of this
            // method's parameters; with no request this does nothing.
            request.notifyMediationLoss(impressionId, secondPrice);
        }
    }

    public static final IAd getAdInstance(BaseAdController controller) {
        return controller.ad;
    }
}
