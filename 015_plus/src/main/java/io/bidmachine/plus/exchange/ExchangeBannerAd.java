/*
 * Wraps a banner as the ad object the factory returns, built from a BannerAdController and a
 * DorraLinManager that share one coroutine scope and one extras store, both supplied by the
 * caller. Each interface call is forwarded to one part. View, state and win/loss reporting go to
 * the controller, both load overloads go to the lifecycle manager, extras go to the integration
 * extras, and listener access goes to the given listenable. Destroy tears the parts down in a
 * fixed order and ends with the scope.
 */
package io.bidmachine.plus.exchange;

import android.app.Activity;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.bidmachine.plus.AdExtras;
import io.bidmachine.plus.AdListener;
import io.bidmachine.plus.AdState;
import io.bidmachine.plus.BannerAdSize;
import io.bidmachine.plus.BannerListener;
import io.bidmachine.plus.ads.AdWinLossNotifier;
import io.bidmachine.plus.internal.ads.AdListenable;
import io.bidmachine.plus.internal.ads.AdLoader;
import io.bidmachine.plus.internal.ads.AdStateful;
import io.bidmachine.plus.internal.ads.BannerAdObject;
import io.bidmachine.plus.internal.ads.lifecycle.LifecycleEventDispatcher;
import io.bidmachine.plus.internal.coroutines.DefaultCoroutineScoped;
import io.bidmachine.plus.internal.extras.DefaultIntegrationAdExtras;

import java.util.Map;

import kotlinx.coroutines.flow.StateFlow;

public final class ExchangeBannerAd implements BannerAdObject, AdListenable, AdStateful, AdExtras,
        AdWinLossNotifier, AdLoader {

    /**
     * Holds the caller's listener; the accessors below cast what passes through it to the banner
     * listener type.
     */
    public final AdListenable listenable;
    public final BannerAdSize size;
    public final DefaultIntegrationAdExtras extras;
    public final BannerAdController controller;
    public final DorraLinManager lifecycle;
    public final DefaultCoroutineScoped scope;

    public ExchangeBannerAd(@Nullable AttributeSet attrs,
                            @AttrRes int defStyleAttr,
                            @Nullable String placementId,
                            @NonNull BannerAdSize size,
                            @NonNull LifecycleEventDispatcher dispatcher,
                            @NonNull DefaultCoroutineScoped scope,
                            @NonNull DefaultIntegrationAdExtras extras,
                            @Nullable AdListenable listenable
    ) {
        // The controller is built first because the lifecycle manager takes it as a constructor
        // argument. Scope and extras are the same instances stored in the fields below, so the
        // wrapper and the controller share one extras object.
        BannerAdController controller = new BannerAdController(
                attrs,
                defStyleAttr,
                scope,
                placementId,
                size,
                extras
        );
        DorraLinManager lifecycle = new DorraLinManager(
                scope,
                controller,
                dispatcher
        );
        this.size = size;
        this.scope = scope;
        this.extras = extras;
        this.listenable = listenable;
        this.controller = controller;
        this.lifecycle = lifecycle;
    }

    @Override
    public @NonNull BannerAdSize getSize() {
        return size;
    }

    @NonNull
    @Override
    public View getView() {
        // The controller's ad object is handed out as the view by a cast, which throws
        // ClassCastException if that object is not a View.
        return (View) controller.ad;
    }

    @Override
    public @Nullable AdListener getListener() {
        return (BannerListener) listenable.getListener();
    }

    @Override
    public void setListener(@Nullable AdListener listener) {
        // Only a BannerListener or null gets through; any other AdListener fails the cast with
        // ClassCastException before it reaches the listenable.
        listenable.setListener((BannerListener) listener);
    }

    @Override
    public void destroy() {
        // The lifecycle manager and the controller were both built over the shared scope, so they
        // are destroyed first and the scope last.
        lifecycle.destroy();
        controller.destroy();
        scope.destroy();
    }

    @NonNull
    @Override
    public StateFlow<AdState> getStateFlow() {
        // No state is kept in this wrapper; observers receive the controller's flow directly.
        return controller.getStateFlow();
    }

    @Override
    public void addExtra(@NonNull String key, @Nullable String value) {
        // Writes into the same extras instance the controller was constructed with.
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

}
