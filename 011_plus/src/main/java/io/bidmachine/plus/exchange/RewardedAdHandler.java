/*
 * Combines a rewarded presenter, a fullscreen loader and an integration extras wrapper under one
 * shared coroutine scope, and exposes them as a single rewarded ad object. Most calls are
 * forwarded: loading goes to the loader, showing, win/loss and state go to the presenter (cast to
 * BaseAd or ShowableAd), extras go to the extras wrapper, and listener access goes to the supplied
 * listenable. Teardown runs through destroy, which releases the loader, the presenter and then the
 * scope.
 */
package io.bidmachine.plus.exchange;

import android.app.Activity;

import io.bidmachine.plus.AdExtras;
import io.bidmachine.plus.AdListener;
import io.bidmachine.plus.RewardedListener;
import io.bidmachine.plus.ads.AdWinLossNotifier;
import io.bidmachine.plus.ads.FullscreenAdPresenter;
import io.bidmachine.plus.internal.ads.AdListenable;
import io.bidmachine.plus.internal.ads.AdLoader;
import io.bidmachine.plus.internal.ads.AdStateful;
import io.bidmachine.plus.internal.ads.RewardedAdObject;
import io.bidmachine.plus.internal.ads.StateController;
import io.bidmachine.plus.internal.ads.lifecycle.LifecycleEventDispatcher;
import io.bidmachine.plus.internal.coroutines.CoroutineScoped;
import io.bidmachine.plus.internal.coroutines.DefaultCoroutineScoped;
import io.bidmachine.plus.internal.extras.DefaultIntegrationAdExtras;
import io.bidmachine.plus.internal.extras.ObservableAdExtras;

import java.util.Map;

import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.flow.StateFlow;

public final class RewardedAdHandler implements RewardedAdObject, AdListenable, AdStateful, AdExtras, AdWinLossNotifier,
        AdLoader, FullscreenAdPresenter {
    public final CoroutineScoped coroutineScoped;
    public final AdListenable listenable;
    public final AdExtras adExtras;
    public final RewardedPresenter presenter;
    public final AdLoader loader;

    /**
     * Build order matters: the scope and extras must exist before the presenter, and the presenter
     * before the loader that receives it; presenter and loader share the same scope instance.
     */
    public RewardedAdHandler(CoroutineContext coroutineContext, String placement, ObservableAdExtras defaultAdExtras,
            LifecycleEventDispatcher lifecycleEventDispatcher, CoroutineDispatcher mainDispatcher,
            AdListenable listenable) {
        DefaultCoroutineScoped scoped = new DefaultCoroutineScoped(coroutineContext);
        DefaultIntegrationAdExtras integrationAdExtras = new DefaultIntegrationAdExtras(defaultAdExtras);
        RewardedPresenter rewardedPresenter = new RewardedPresenter(placement, scoped, integrationAdExtras,
                mainDispatcher);
        FullscreenAdLoader adLoader = new FullscreenAdLoader(scoped, rewardedPresenter, lifecycleEventDispatcher);
        coroutineScoped = scoped;
        this.listenable = listenable;
        adExtras = integrationAdExtras;
        presenter = rewardedPresenter;
        loader = adLoader;
    }

    @Override
    public final void destroy() {
        // Loader is released first, then the presenter (which drops its ad and request and
        // publishes Destroyed), and the shared scope last.
        loader.destroy();
        ((BaseAd) presenter).destroy();
        coroutineScoped.destroy();
    }

    public final StateFlow getStateFlow() {
        // State comes from the presenter's own controller, so it reflects what BaseAd publishes,
        // such as Destroyed after destroy.
        return ((StateController) ((BaseAd) presenter).stateController).getState();
    }

    @Override
    public final void addExtra(String key, String value) {
        adExtras.addExtra(key, value);
    }

    @Override
    public final Map getExtras() {
        return adExtras.getExtras();
    }

    public final void notifyWin() {
        ((BaseAd) presenter).notifyWin();
    }

    public final void notifyLoss(double price, String winnerNetwork) {
        ((BaseAd) presenter).notifyLoss(price, winnerNetwork);
    }

    @Override
    public final void load(Activity activity, String payload) {
        loader.load(activity, payload);
    }

    @Override
    public final void load(Activity activity) {
        loader.load(activity);
    }

    public final void show(Activity activity) {
        ((ShowableAd) presenter).show(activity);
    }

    public final boolean getCanShow() {
        return ((ShowableAd) presenter).getCanShow();
    }

    @Override
    public final AdListener getListener() {
        // If the listenable holds a listener that is not a RewardedListener, this cast throws
        // ClassCastException.
        return (RewardedListener) listenable.getListener();
    }

    @Override
    public final void setListener(AdListener listener) {
        // A non-rewarded AdListener fails here with ClassCastException before anything is stored.
        RewardedListener rewardedListener = (RewardedListener) listener;
        listenable.setListener(rewardedListener);
    }
}
