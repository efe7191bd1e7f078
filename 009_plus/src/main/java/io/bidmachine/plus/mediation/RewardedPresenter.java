/*
 * Keeps a Bidon RewardedAd in the inherited adObject and mirrors InterstitialPresenter for
 * rewarded ads. createFlow defers loading to a RewardedAdProducer that runs only when the returned
 * callbackFlow is collected. show and destroy act on the current adObject and write Showing or
 * Destroyed into the inherited stateController. Win and loss reports go to the Bidon ad only while
 * one is held.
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

import org.bidon.sdk.ads.rewarded.RewardedAd;

public final class RewardedPresenter extends AdPresenterBase<RewardedAd>
        implements FullscreenAdPresenter {

    public final String adUnitId;

    public final ObservableAdExtras observableExtras;
    public final AdExtras adExtras;

    public RewardedPresenter(String adUnitId,
                             ObservableAdExtras observableExtras,
                             AdExtras adExtras) {
        this.adUnitId = adUnitId;
        this.observableExtras = observableExtras;
        this.adExtras = adExtras;
    }


    // =========================================================================
    // region AdStateful

    public boolean getCanShow() {
        // Returns false while no ad is held, including after destroy; otherwise the Bidon ad's own
        // readiness decides.
        return adObject != null && adObject.isReady();
    }

    // endregion


    // =========================================================================
    // region AdPresenter

    @Override
    public Flow<LifecycleEvent> createFlow(Context context, String adUnitId) {
        // The application context is used when available, so the ad does not hold on to an
        // Activity; the given context is the fallback when getApplicationContext returns null.
        Context applicationContext = context.getApplicationContext();
        context = (applicationContext == null) ? context : applicationContext;
        RewardedAdProducer producer = new RewardedAdProducer(this, context, adUnitId);
        // Each collection of this cold flow runs produce again on the same producer instance.
        return FlowKt.callbackFlow((scope, continuation) -> producer.produce(scope, continuation));
    }

    public void show(Activity activity) {
        if (adObject != null) {
            // Showing is recorded as soon as showAd is requested; the actual impression and reward
            // arrive later as events from the listener.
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
        // After this, show and the win/loss calls do nothing, and the state is Destroyed whether
        // or not an ad had loaded.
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
        // A loss is skipped when the winning network is unknown; Bidon's notifyLoss takes the name
        // before the ecpm.
        if (networkName != null && adObject != null) {
            adObject.notifyLoss(networkName, ecpm);
        }
    }

    // endregion
}
