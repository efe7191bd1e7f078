/*
 * Gives callers one object for a rewarded ad and splits its work between two collaborators built
 * in the constructor. A RewardedPresenter receives state queries, show, and win/loss calls, and a
 * FullscreenAdLoader is built around that presenter and handles loading. The caller's AdExtras are
 * wrapped once in a DefaultIntegrationAdExtras handed to the presenter, so later addExtra calls
 * write into that same object. Listener access goes to the separately supplied AdListenable, and
 * each public method is a one-line forward.
 */
package io.bidmachine.plus.exchange;

import android.app.Activity;

import io.bidmachine.plus.AdExtras;
import io.bidmachine.plus.AdListener;
import io.bidmachine.plus.AdState;
import io.bidmachine.plus.ads.AdWinLossNotifier;
import io.bidmachine.plus.ads.FullscreenAdPresenter;
import io.bidmachine.plus.internal.ads.AdListenable;
import io.bidmachine.plus.internal.ads.AdLoader;
import io.bidmachine.plus.internal.ads.AdStateful;
import io.bidmachine.plus.internal.ads.RewardedAdObject;
import io.bidmachine.plus.internal.ads.lifecycle.LifecycleEventDispatcher;
import io.bidmachine.plus.internal.coroutines.CoroutineScoped;
import io.bidmachine.plus.internal.extras.DefaultIntegrationAdExtras;

import java.util.Map;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.flow.StateFlow;

public final class RewardedAdFacade implements RewardedAdObject, AdListenable, AdStateful, AdExtras, AdWinLossNotifier, AdLoader, FullscreenAdPresenter {
    public final FullscreenAdLoader loadController;
    public final RewardedPresenter adController;
    public final DefaultIntegrationAdExtras integrationExtras;
    public final AdListenable listenable;

    public RewardedAdFacade(
            CoroutineScoped coroutineScoped,
            String placement,
            AdExtras extras,
            LifecycleEventDispatcher lifecycleEventDispatcher,
            CoroutineDispatcher coroutineDispatcher,
            AdListenable listenable
    ) {
        // Order matters: the extras object must exist before the presenter, and the presenter
        // before the loader that is constructed around it.
        DefaultIntegrationAdExtras integrationExtras = new DefaultIntegrationAdExtras(extras);
        RewardedPresenter adController = new RewardedPresenter(placement, coroutineScoped, integrationExtras, coroutineDispatcher);
        FullscreenAdLoader loadController = new FullscreenAdLoader(coroutineScoped, adController, lifecycleEventDispatcher);
        this.listenable = listenable;
        this.integrationExtras = integrationExtras;
        this.adController = adController;
        this.loadController = loadController;
    }

    @Override
    public void destroy() {
        // The loader is torn down before the presenter it was built around.
        loadController.destroy();
        adController.destroy();
    }

    @Override
    public StateFlow<AdState> getStateFlow() {
        // State comes only from the presenter; the loader exposes none through this facade.
        return adController.getStateFlow();
    }

    @Override
    public AdListener getListener() {
        return listenable.getListener();
    }

    @Override
    public void setListener(AdListener listener) {
        listenable.setListener(listener);
    }

    @Override
    public void load(Activity activity, String contentId) {
        // Both load overloads go through the loader, while show goes straight to the presenter.
        loadController.load(activity, contentId);
    }

    @Override
    public void load(Activity context) {
        loadController.load(context);
    }

    @Override
    public void show(Activity activity) {
        adController.show(activity);
    }

    @Override
    public boolean getCanShow() {
        return adController.getCanShow();
    }

    @Override
    public void addExtra(String key, String value) {
        // Writes into the same extras instance the presenter received at construction.
        integrationExtras.addExtra(key, value);
    }

    @Override
    public Map<String, String> getExtras() {
        return integrationExtras.getExtras();
    }

    @Override
    public void notifyWin() {
        adController.notifyWin();
    }

    @Override
    public void notifyLoss(double secondPrice, String impressionId) {
        adController.notifyLoss(secondPrice, impressionId);
    }
}
