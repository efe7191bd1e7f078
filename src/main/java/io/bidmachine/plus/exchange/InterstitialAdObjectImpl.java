/*
 * Public-facing interstitial object assembled from three pieces: a DefaultIntegrationAdExtras
 * wrapper around the given extras, an InterstitialPresenter core that holds the ad request, state
 * and showing logic, and a FullscreenAdLoader that loads through that core and publishes lifecycle
 * events via the given dispatcher. Loading goes to the loader. Showing, readiness, state and
 * win/loss go straight to the core.
 */
package io.bidmachine.plus.exchange;

import android.app.Activity;

import io.bidmachine.AdRequest;
import io.bidmachine.plus.AdExtras;
import io.bidmachine.plus.AdListener;
import io.bidmachine.plus.InterstitialListener;
import io.bidmachine.plus.ads.AdWinLossNotifier;
import io.bidmachine.plus.ads.FullscreenAdPresenter;
import io.bidmachine.plus.internal.ads.AdListenable;
import io.bidmachine.plus.internal.ads.AdLoader;
import io.bidmachine.plus.internal.ads.AdStateful;
import io.bidmachine.plus.internal.ads.InterstitialAdObject;
import io.bidmachine.plus.internal.ads.StateController;
import io.bidmachine.plus.internal.ads.lifecycle.LifecycleEventDispatcher;
import io.bidmachine.plus.internal.coroutines.CoroutineScoped;
import io.bidmachine.plus.internal.extras.DefaultIntegrationAdExtras;

import java.util.Map;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.flow.StateFlow;

public final class InterstitialAdObjectImpl implements
        InterstitialAdObject,
        AdListenable,
        AdStateful,
        AdExtras,
        AdWinLossNotifier,
        AdLoader,
        FullscreenAdPresenter {

    public final AdListenable listenable;
    public final InterstitialPresenter core;
    public final FullscreenAdLoader controller;
    public final DefaultIntegrationAdExtras extras;

    public InterstitialAdObjectImpl(
            CoroutineScoped scope,
            String adId,
            AdExtras extras,
            LifecycleEventDispatcher eventDispatcher,
            CoroutineDispatcher dispatcher,
            AdListenable listenable
    ) {
        // The given extras are wrapped once here, and the same wrapper is handed to the core and
        // kept for addExtra and getExtras, so extras added through this object go to the wrapper
        // the core was built with.
        DefaultIntegrationAdExtras defaultExtras = new DefaultIntegrationAdExtras(extras);
        InterstitialPresenter core = new InterstitialPresenter(adId, scope, defaultExtras, dispatcher);
        FullscreenAdLoader controller = new FullscreenAdLoader(scope, core, eventDispatcher);

        this.listenable = listenable;
        this.extras = defaultExtras;
        this.core = core;
        this.controller = controller;
    }

    @Override
    public void destroy() {

        InterstitialPresenter self = core;
        // The loader is torn down before the presenter it was built around.
        controller.destroy();
        self.destroy();
    }

    @Override
    public StateFlow getStateFlow() {
        return ((StateController) core.stateController).getState();
    }

    @Override
    public void addExtra(String key, String value) {
        extras.addExtra(key, value);
    }

    @Override
    public Map getExtras() {
        return extras.getExtras();
    }

    @Override
    public void notifyWin() {

        AdRequest adRequest = core.adRequest;
        // A null request means nothing has been requested yet, so a win reported then is ignored.
        if (adRequest != null) {
            adRequest.notifyMediationWin();
        }
    }

    @Override
    public void notifyLoss(double price, String winnerNetwork) {
        core.notifyLoss(price, winnerNetwork);
    }

    @Override
    public void load(Activity context, String payload) {
        controller.load(context, payload);
    }

    @Override
    public void load(Activity context) {
        controller.load(context);
    }

    @Override
    public void show(Activity context) {
        // Showing bypasses the loader and goes to the presenter directly; getCanShow asks the same
        // presenter.
        core.show(context);
    }

    @Override
    public boolean getCanShow() {
        return core.getCanShow();
    }

    @Override
    public AdListener getListener() {
        // The listener is stored in the shared listenable and cast to InterstitialListener on
        // read; setListener rejects other listener types by its cast.
        return (InterstitialListener) listenable.getListener();
    }

    @Override
    public void setListener(AdListener listener) {
        InterstitialListener interstitialListener = (InterstitialListener) listener;
        listenable.setListener(interstitialListener);
    }
}
