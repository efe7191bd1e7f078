/*
 * Puts one interstitial ad behind a single object by forwarding each interface to a part built in
 * the constructor. Loading goes through a ScopedAdLoader that is given the coroutine scope, the
 * presenter and the listener holder. Showing, state, win and loss go straight to the
 * InterstitialPresenter, and extras go to a DefaultAdExtras that the presenter also holds.
 */
package io.bidmachine.plus.mediation;

import android.app.Activity;
import android.content.Context;

import io.bidmachine.plus.AdExtras;
import io.bidmachine.plus.AdListener;
import io.bidmachine.plus.AdState;
import io.bidmachine.plus.InterstitialListener;
import io.bidmachine.plus.internal.ads.AdListenable;
import io.bidmachine.plus.internal.ads.AdLoader;
import io.bidmachine.plus.internal.ads.AdStateful;
import io.bidmachine.plus.internal.ads.AdWinLossNotifier;
import io.bidmachine.plus.internal.ads.FullscreenAdPresenter;
import io.bidmachine.plus.internal.ads.InterstitialAdObject;
import io.bidmachine.plus.internal.coroutines.CoroutineScoped;
import io.bidmachine.plus.internal.coroutines.DefaultCoroutineScoped;
import io.bidmachine.plus.internal.extras.DefaultAdExtras;
import io.bidmachine.plus.internal.extras.ObservableAdExtras;

import java.util.Map;

import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.flow.StateFlow;

public final class InterstitialAdFacade implements
        InterstitialAdObject,
        AdListenable,
        AdStateful,
        AdExtras,
        AdWinLossNotifier,
        AdLoader,
        FullscreenAdPresenter {

    public final CoroutineScoped scope;

    public final AdListenable listenable;

    public final AdExtras extras;

    public final InterstitialPresenter presenter;

    public final AdLoader loader;

    public InterstitialAdFacade(
            CoroutineContext context,
            String tag,
            ObservableAdExtras observableExtras,
            AdListenable listenable
    ) {
        // Built in this order because the loader needs both the scope and the presenter, and the
        // presenter needs the extras map.
        CoroutineScoped scope = new DefaultCoroutineScoped(context);
        // A fresh map for each facade; the presenter holds this same object that addExtra writes
        // into.
        AdExtras extras = new DefaultAdExtras();
        InterstitialPresenter presenter = new InterstitialPresenter(tag, observableExtras, extras);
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
        // The stored listener is cast to InterstitialListener, so a listener of another type put
        // into the shared holder elsewhere throws ClassCastException here.
        return (InterstitialListener) listenable.getListener();
    }

    @Override
    public void setListener(AdListener adListener) {
        // Passing any AdListener that is not an InterstitialListener throws ClassCastException
        // before the holder changes.
        listenable.setListener((InterstitialListener) adListener);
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
        // The loader is torn down first, then the presenter, and the scope the loader was built
        // with goes last.
        loader.destroy();
        presenter.destroy();
        scope.destroy();
    }
}
