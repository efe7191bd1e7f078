/*
 * Keeps a Bidon InterstitialAd in the inherited adObject and drives its loading, showing,
 * destruction and win/loss reporting. createFlow wraps an InterstitialAdProducer in a
 * callbackFlow, so the producer runs only when the flow is collected. show and destroy act on
 * whatever adObject holds and record the new state in the inherited stateController. When adObject
 * is null, each operation leaves the ad untouched.
 */
package io.bidmachine.plus.mediation;

import android.app.Activity;
import android.content.Context;

import io.bidmachine.plus.AdExtras;
import io.bidmachine.plus.AdState;
import io.bidmachine.plus.internal.ads.FullscreenAdPresenter;
import io.bidmachine.plus.internal.ads.StateController;
import io.bidmachine.plus.internal.ads.lifecycle.LifecycleEvent;
import io.bidmachine.plus.internal.extras.ObservableAdExtras;

import kotlin.Unit;

import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowKt;

import org.bidon.sdk.ads.interstitial.InterstitialAd;

public final class InterstitialPresenter extends AdPresenterBase<InterstitialAd>
        implements FullscreenAdPresenter {

    public final String adUnitId;

    public final ObservableAdExtras observableExtras;
    public final AdExtras adExtras;

    public InterstitialPresenter(String adUnitId,
                                 ObservableAdExtras observableExtras,
                                 AdExtras adExtras) {
        this.adUnitId = adUnitId;
        this.observableExtras = observableExtras;
        this.adExtras = adExtras;
    }


    // =========================================================================
    // region AdStateful

    public boolean getCanShow() {
        // Returns false while adObject is null, for example after destroy; otherwise the Bidon
        // ad's own readiness decides.
        return adObject != null && adObject.isReady();
    }

    // endregion


    // =========================================================================
    // region AdPresenter

    @Override
    public Flow<LifecycleEvent> createFlow(Context context, String adUnitId) {
        // The application context is preferred so the ad keeps no reference to a short-lived
        // Activity; the given context is used only when getApplicationContext returns null.
        Context applicationContext = context.getApplicationContext();
        context = (applicationContext == null) ? context : applicationContext;
        InterstitialAdProducer producer = new InterstitialAdProducer(this, context, adUnitId);
        // callbackFlow is cold: nothing happens until a collector subscribes, and each new
        // collection runs produce again on the same producer.
        return FlowKt.callbackFlow((scope, continuation) -> producer.produce(scope, continuation));
    }

    public void show(Activity activity) {
        if (adObject != null) {
            // State becomes Showing as soon as showAd is requested, not when Bidon reports the
            // impression, which arrives later through the event listener.
            adObject.showAd(activity);
            Unit unit = Unit.INSTANCE;
            ((StateController) stateController).set(AdState.Showing.INSTANCE);
        }
    }

    @Override
    public void destroy() {
        if (adObject != null) {
            adObject.destroyAd();
        }
        // Clearing adObject turns later show, notifyWin and notifyLoss calls into no-ops.
        // Destroyed is set even if no ad was ever loaded.
        adObject = null;
        ((StateController) stateController).set(AdState.Destroyed.INSTANCE);
    }

    // endregion


    // =========================================================================
    // region AdWinLossNotifier

    public void notifyWin() {
        if (adObject != null) {
            adObject.notifyWin();
        }
    }

    public void notifyLoss(double ecpm, String networkName) {
        // A loss is reported only when the winner's network name is known. Bidon takes the
        // arguments in the opposite order, name first.
        if (networkName != null && adObject != null) {
            adObject.notifyLoss(networkName, ecpm);
        }
    }

    // endregion
}
