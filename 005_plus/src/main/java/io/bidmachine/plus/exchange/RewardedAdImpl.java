/*
 * Rewarded ad object with the same layout as the interstitial one, but built on a
 * RewardedPresenter. The presenter owns state, win/loss notices and showing. A BannerLoader built
 * around that presenter runs loads through the lifecycle event dispatcher. Listener get and set
 * calls pass through to the shared listenable, and reads are cast to RewardedListener.
 */
package io.bidmachine.plus.exchange;

import android.app.Activity;
import android.content.Context;

import io.bidmachine.plus.AdState;
import io.bidmachine.plus.RewardedListener;
import io.bidmachine.plus.ads.AdWinLossNotifier;
import io.bidmachine.plus.ads.FullscreenAdPresenter;
import io.bidmachine.plus.internal.ads.AdListenable;
import io.bidmachine.plus.internal.ads.AdLoader;
import io.bidmachine.plus.internal.ads.AdStateful;
import io.bidmachine.plus.internal.ads.RewardedAdObject;
import io.bidmachine.plus.internal.ads.lifecycle.LifecycleEventDispatcher;
import io.bidmachine.plus.internal.coroutines.CoroutineScoped;

import java.util.Map;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.flow.StateFlow;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RewardedAdImpl implements
        RewardedAdObject,
        AdListenable<RewardedListener>,
        AdStateful,
        AdWinLossNotifier,
        AdLoader,
        FullscreenAdPresenter {

    /**
     * Shared with the lifecycle dispatcher in the factory, so both see the same listener.
     */
    public final AdListenable listenable;
    public final RewardedPresenter presenter;
    public final BannerLoader loader;

    public RewardedAdImpl(
            @NotNull Context context,
            @NotNull CoroutineScoped coroutineScoped,
            @NotNull String placement,
            @NotNull LifecycleEventDispatcher lifecycleEventDispatcher,
            @NotNull CoroutineDispatcher dispatcher,
            @NotNull AdListenable listenable
    ) {
        // Built before the loader, which takes it as the object to load into.
        RewardedPresenter presenter = new RewardedPresenter(
                context, placement, coroutineScoped, dispatcher
        );

        this.listenable = listenable;
        this.presenter = presenter;
        this.loader = new BannerLoader(coroutineScoped, presenter, lifecycleEventDispatcher);
    }

    @Override
    public void destroy() {
        // Loader first, then the presenter that loader feeds.
        loader.destroy();
        presenter.destroy();
    }

    @NotNull
    @Override
    public StateFlow<AdState> getStateFlow() {
        return presenter.getStateFlow();
    }

    @Override
    public void notifyWin() {
        // Win and loss notices bypass the loader and go straight to the presenter.
        presenter.notifyWin();
    }

    @Override
    public void notifyLoss(double price, @NotNull String adNetwork) {
        presenter.notifyLoss(price, adNetwork);
    }

    @Override
    public void load(@Nullable String payload, @Nullable Map<String, String> auctionKeywords) {
        // Each load overload forwards unchanged; loads with fewer arguments rely on the loader's
        // own defaults.
        loader.load(payload, auctionKeywords);
    }

    @Override
    public void load(@Nullable String payload) {
        loader.load(payload);
    }

    @Override
    public void load() {
        loader.load();
    }

    @Override
    public void show(@NotNull Activity activity) {
        // Showing needs an Activity and is handled entirely by the presenter.
        presenter.show(activity);
    }

    @Override
    public boolean getCanShow() {
        return presenter.getCanShow();
    }

    @Nullable
    @Override
    public RewardedListener getListener() {
        // Casts whatever listener the listenable holds; any other listener type would throw
        // ClassCastException.
        return (RewardedListener) listenable.getListener();
    }

    @Override
    public void setListener(@Nullable RewardedListener listener) {
        listenable.setListener(listener);
    }
}
