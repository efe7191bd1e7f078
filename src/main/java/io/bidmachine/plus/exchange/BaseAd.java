/*
 * Base for ads that hold a request and a loaded ad, with a state controller that reads the current
 * ad through a supplier. Subclasses build the request/ad pair in initAd and expose ad events in
 * observeAd. destroy releases both objects and publishes Destroyed, while win/loss notices reach
 * the request only while it exists.
 */
package io.bidmachine.plus.exchange;

import android.app.Activity;
import android.content.Context;

import io.bidmachine.AdRequest;
import io.bidmachine.IAd;
import io.bidmachine.plus.AdState;
import io.bidmachine.plus.Destroyable;
import io.bidmachine.plus.ads.AdWinLossNotifier;
import io.bidmachine.plus.internal.ads.AdStateful;
import io.bidmachine.plus.internal.ads.StateController;

import kotlin.Pair;

import kotlinx.coroutines.channels.SendChannel;
import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.StateFlow;

public abstract class BaseAd<R extends AdRequest, A extends IAd> implements AdWinLossNotifier, AdStateful, Destroyable {
    public R adRequest;
    public A ad;
    /**
     * The lambda reads the field at call time, so the controller always sees the current ad,
     * including null after destroy.
     */
    public final AdStateController stateController = new AdStateController(() -> adOf(this));

    // Supplies the current ad to the state controller.
    public static final IAd adOf(BaseAd baseAd) {
        return baseAd.ad;
    }

    public final StateFlow<AdState> getStateFlow() {
        return ((StateController) stateController).getState();
    }

    public abstract Pair<R, A> initAd(Context context, String placement, SendChannel dataChannel);

    public abstract Flow observeAd(Activity activity, String placement);

    public void destroy() {
        IAd ad;
        // The field is read once into a local, so the null check and the call use the same
        // reference.
        if ((ad = this.ad) != null) {
            ad.destroy();
        }
        this.ad = null;
        AdRequest adRequest;
        if ((adRequest = this.adRequest) != null) {
            adRequest.destroy();
        }
        this.adRequest = null;
        ((StateController) stateController).set(AdState.Destroyed.INSTANCE);
    }

    public final void notifyWin() {
        AdRequest adRequest;
        if ((adRequest = this.adRequest) != null) {
            adRequest.notifyMediationWin();
        }
    }

    public final void notifyLoss(double price, String winnerNetwork) {
        AdRequest adRequest;
        if ((adRequest = this.adRequest) != null) {
            // The request takes the winning network first and the price second, the reverse of
            // this method's parameters.
            adRequest.notifyMediationLoss(winnerNetwork, price);
        }
    }
}
