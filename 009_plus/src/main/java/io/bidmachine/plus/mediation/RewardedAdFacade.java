/*
 * Wraps a rewarded ad in one object that implements the loading, showing, state, extras, listener
 * and win/loss interfaces by delegating to parts made in the constructor. ScopedAdLoader receives
 * the facade's coroutine scope, the RewardedPresenter and the listener holder. The presenter
 * answers state, show, canShow, win and loss calls.
 */
package io.bidmachine.plus.mediation;

import android.app.Activity;
import android.content.Context;

import io.bidmachine.plus.AdExtras;
import io.bidmachine.plus.AdListener;
import io.bidmachine.plus.AdState;
import io.bidmachine.plus.RewardedListener;
import io.bidmachine.plus.internal.ads.AdListenable;
import io.bidmachine.plus.internal.ads.AdLoader;
import io.bidmachine.plus.internal.ads.AdStateful;
import io.bidmachine.plus.internal.ads.AdWinLossNotifier;
import io.bidmachine.plus.internal.ads.FullscreenAdPresenter;
import io.bidmachine.plus.internal.ads.RewardedAdObject;
import io.bidmachine.plus.internal.coroutines.CoroutineScoped;
import io.bidmachine.plus.internal.coroutines.DefaultCoroutineScoped;
import io.bidmachine.plus.internal.extras.DefaultAdExtras;
import io.bidmachine.plus.internal.extras.ObservableAdExtras;

import java.util.Map;

import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.flow.StateFlow;

public final class RewardedAdFacade implements
        RewardedAdObject,
        AdListenable,
        AdStateful,
        AdExtras,
        AdWinLossNotifier,
        AdLoader,
        FullscreenAdPresenter {

    public final CoroutineScoped scope;

    public final AdListenable listenable;

    public final AdExtras extras;

    public final RewardedPresenter presenter;

    public final AdLoader loader;

    public RewardedAdFacade(
            CoroutineContext context,
            String tag,
            ObservableAdExtras observableExtras,
            AdListenable listenable
    ) {
        // Order matters: the loader takes the scope and the presenter, and the presenter takes the
        // extras map, so each is created before its user.
        CoroutineScoped scope = new DefaultCoroutineScoped(context);
        // Each facade gets its own map, and the presenter is handed the same instance that
        // addExtra and getExtras use.
        AdExtras extras = new DefaultAdExtras();
        RewardedPresenter presenter = new RewardedPresenter(tag, observableExtras, extras);
        AdLoader loader = new ScopedAdLoader(scope, presenter, listenable);
        this.scope = scope;
        this.listenable = listenable;
        this.extras = extras;
        this.presenter = presenter;
        this.loader = loader;
    }

    @Override
    public StateFlow<AdState> getStateFlow() {
        return presenter.getStateFlow();
    }

    @Override
    public void addExtra(String key, String value) {
        extras.addExtra(key, value);
    }

    @Override
    public Map<String, String> getExtras() {
        return extras.getExtras();
    }

    @Override
    public void notifyWin() {
        presenter.notifyWin();
    }

    @Override
    public void notifyLoss(double ecpm, String loadingToken) {
        presenter.notifyLoss(ecpm, loadingToken);
    }

    @Override
    public AdListener getListener() {
        // Casts to RewardedListener, so if the shared holder carries another listener type this
        // throws ClassCastException.
        return (RewardedListener) listenable.getListener();
    }

    @Override
    public void setListener(AdListener adListener) {
        // A non-rewarded AdListener fails the cast and throws ClassCastException, leaving the
        // holder unchanged.
        listenable.setListener((RewardedListener) adListener);
    }

    @Override
    public void load(Context context, String tag) {
        loader.load(context, tag);
    }

    @Override
    public void load(Context context) {
        loader.load(context);
    }

    @Override
    public void show(Activity activity) {
        presenter.show(activity);
    }

    @Override
    public boolean getCanShow() {
        return presenter.getCanShow();
    }

    @Override
    public void destroy() {
        // Stops the loader before the presenter releases its ad, and destroys the scope that both
        // were built around last.
        loader.destroy();
        presenter.destroy();
        scope.destroy();
    }
}
