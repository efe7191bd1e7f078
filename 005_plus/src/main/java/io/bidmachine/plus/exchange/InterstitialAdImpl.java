/*
 * Interstitial ad object that splits its work between an InterstitialPresenter and a BannerLoader.
 * The presenter handles state, win/loss notices and showing; the loader drives loads through the
 * lifecycle event dispatcher. The loader is built around this same presenter, so loading and
 * showing act on one underlying ad. Listener access is forwarded to the shared listenable, and the
 * result is cast to InterstitialListener.
 */
package io.bidmachine.plus.exchange;

import android.app.Activity;
import android.content.Context;

import io.bidmachine.plus.AdState;
import io.bidmachine.plus.InterstitialListener;
import io.bidmachine.plus.ads.AdWinLossNotifier;
import io.bidmachine.plus.ads.FullscreenAdPresenter;
import io.bidmachine.plus.internal.ads.AdListenable;
import io.bidmachine.plus.internal.ads.AdLoader;
import io.bidmachine.plus.internal.ads.AdStateful;
import io.bidmachine.plus.internal.ads.InterstitialAdObject;
import io.bidmachine.plus.internal.ads.lifecycle.LifecycleEventDispatcher;
import io.bidmachine.plus.internal.coroutines.CoroutineScoped;

import java.util.Map;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.flow.StateFlow;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class InterstitialAdImpl implements
        InterstitialAdObject,
        AdListenable<InterstitialListener>,
        AdStateful,
        AdWinLossNotifier,
        AdLoader,
        FullscreenAdPresenter {

    /**
     * The factory builds the lifecycle dispatcher around this same listenable, so a listener set
     * here is the one both of them see.
     */
    public final AdListenable listenable;
    public final InterstitialPresenter presenter;
    public final BannerLoader loader;

    public InterstitialAdImpl(
            @NotNull Context context,
            @NotNull CoroutineScoped coroutineScoped,
            @NotNull String placement,
            @NotNull LifecycleEventDispatcher lifecycleEventDispatcher,
            @NotNull CoroutineDispatcher dispatcher,
            @NotNull AdListenable listenable
    ) {
        // The presenter is created first because the loader needs it as its target.
        InterstitialPresenter presenter = new InterstitialPresenter(
                context, placement, coroutineScoped, dispatcher
        );

        this.listenable = listenable;
        this.presenter = presenter;
        this.loader = new BannerLoader(coroutineScoped, presenter, lifecycleEventDispatcher);
    }

    @Override
    public void destroy() {
        // Stops the loader before destroying the presenter it was built around.
        loader.destroy();
        presenter.destroy();
    }

    @NotNull
    @Override
    public StateFlow<AdState> getStateFlow() {
        // State comes only from the presenter; the loader has no separate state here.
        return presenter.getStateFlow();
    }

    @Override
    public void notifyWin() {
        presenter.notifyWin();
    }

    @Override
    public void notifyLoss(double price, @NotNull String adNetwork) {
        presenter.notifyLoss(price, adNetwork);
    }

    @Override
    public void load(@Nullable String payload, @Nullable Map<String, String> auctionKeywords) {
        loader.load(payload, auctionKeywords);
    }

    @Override
    public void load(@Nullable String payload) {
        // All three load overloads go to the loader, which picks the defaults for any payload or
        // keywords left out.
        loader.load(payload);
    }

    @Override
    public void load() {
        loader.load();
    }

    @Override
    public void show(@NotNull Activity activity) {
        presenter.show(activity);
    }

    @Override
    public boolean getCanShow() {
        // Whether showing is possible is decided by the presenter, which also performs show.
        return presenter.getCanShow();
    }

    @Nullable
    @Override
    public InterstitialListener getListener() {
        // Casts the stored listener; a listener of another type set through the raw listenable
        // would throw ClassCastException here.
        return (InterstitialListener) listenable.getListener();
    }

    @Override
    public void setListener(@Nullable InterstitialListener listener) {
        listenable.setListener(listener);
    }
}
