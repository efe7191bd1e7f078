/*
 * Wraps an interstitial as the ad object the factory returns. Unlike the banner wrapper, it builds
 * its own parts: a coroutine scope from the given context, a per-ad extras store over the global
 * extras, and an InterstitialAdController and a DorraLinManager over both. State, win/loss, show
 * and canShow go to the controller, both load overloads go to the lifecycle manager, extras go to
 * the per-ad store, and listener access goes to the given listenable. Destroy stops the lifecycle
 * manager, then the controller, then the scope.
 */
package io.bidmachine.plus.exchange;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.bidmachine.plus.AdExtras;
import io.bidmachine.plus.AdListener;
import io.bidmachine.plus.AdState;
import io.bidmachine.plus.InterstitialListener;
import io.bidmachine.plus.ads.AdWinLossNotifier;
import io.bidmachine.plus.ads.FullscreenAdPresenter;
import io.bidmachine.plus.internal.ads.AdListenable;
import io.bidmachine.plus.internal.ads.AdLoader;
import io.bidmachine.plus.internal.ads.AdStateful;
import io.bidmachine.plus.internal.ads.InterstitialAdObject;
import io.bidmachine.plus.internal.ads.lifecycle.LifecycleEventDispatcher;
import io.bidmachine.plus.internal.coroutines.DefaultCoroutineScoped;
import io.bidmachine.plus.internal.extras.DefaultIntegrationAdExtras;

import java.util.Map;

import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.flow.StateFlow;

public final class ExchangeInterstitialAd implements
        InterstitialAdObject, AdListenable, AdStateful, AdExtras,
        AdWinLossNotifier, AdLoader, FullscreenAdPresenter {

    public final AdListenable listenable;
    public final DefaultIntegrationAdExtras extras;
    public final InterstitialAdController controller;
    public final DorraLinManager lifecycle;
    public final DefaultCoroutineScoped scope;

    public ExchangeInterstitialAd(@NonNull CoroutineContext coroutineContext,
                                  @Nullable String placementId,
                                  @NonNull AdExtras globalExtras,
                                  @NonNull LifecycleEventDispatcher dispatcher,
                                  @NonNull CoroutineDispatcher coroutineDispatcher,
                                  @Nullable AdListenable listenable
    ) {
        // A fresh scope is made for each ad from the factory's parent context, and it is destroyed
        // at the end of destroy below.
        DefaultCoroutineScoped scope = new DefaultCoroutineScoped(coroutineContext);
        // addExtra and getExtras below act on this per-ad instance, which is built over the global
        // extras passed in by the factory.
        DefaultIntegrationAdExtras extras = new DefaultIntegrationAdExtras(globalExtras);
        // The controller gets the same scope and extras plus the coroutine dispatcher. It has to
        // exist before the lifecycle manager, which takes it as an argument.
        InterstitialAdController controller = new InterstitialAdController(
                placementId,
                scope,
                extras,
                coroutineDispatcher
        );
        DorraLinManager lifecycle = new DorraLinManager(scope, controller, dispatcher);
        this.scope = scope;
        this.listenable = listenable;
        this.extras = extras;
        this.controller = controller;
        this.lifecycle = lifecycle;
    }

    @Override
    public @Nullable AdListener getListener() {
        return (InterstitialListener) listenable.getListener();
    }

    @Override
    public void setListener(@Nullable AdListener listener) {
        // Only an InterstitialListener or null can be set; any other AdListener type throws
        // ClassCastException at this cast.
        listenable.setListener((InterstitialListener) listener);
    }

    @Override
    public void destroy() {
        // Teardown order: the lifecycle manager first, then the controller, and last the scope
        // that both were built with.
        lifecycle.destroy();
        controller.destroy();
        scope.destroy();
    }

    @NonNull
    @Override
    public StateFlow<AdState> getStateFlow() {
        // State is read from the controller, so this wrapper holds no state of its own.
        return controller.getStateFlow();
    }

    @Override
    public void addExtra(@NonNull String key, @Nullable String value) {
        extras.addExtra(key, value);
    }

    @NonNull
    @Override
    public Map<String, String> getExtras() {
        return extras.getExtras();
    }

    @Override
    public void notifyWin() {
        controller.notifyWin();
    }

    @Override
    public void notifyLoss(double price, @Nullable String auctionId) {
        controller.notifyLoss(price, auctionId);
    }

    @Override
    public void load(@NonNull Activity activity) {
        lifecycle.load(activity);
    }

    @Override
    public void load(@Nullable Activity activity,
                     @Nullable String data
    ) {
        lifecycle.load(activity, data);
    }

    @Override
    public void show(@NonNull Activity activity) {
        // Showing goes straight to the controller and does not pass through the lifecycle manager;
        // getCanShow below also reports the controller's answer.
        controller.show(activity);
    }

    @Override
    public boolean getCanShow() {
        return controller.getCanShow();
    }

}
