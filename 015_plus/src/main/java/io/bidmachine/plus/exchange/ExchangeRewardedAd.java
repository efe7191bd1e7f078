/*
 * Wraps a rewarded ad as the object the factory returns, assembling the same parts as the
 * interstitial wrapper but with a RewardedAdController. The constructor creates a scope from the
 * parent context and per-ad extras over the global ones, then hands both to the controller, and
 * the controller to a DorraLinManager. Loading is routed through the lifecycle manager, while
 * showing, state and win/loss reporting go to the controller directly. Destroy releases the
 * lifecycle manager, the controller and the scope, in that order.
 */
package io.bidmachine.plus.exchange;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.bidmachine.plus.AdExtras;
import io.bidmachine.plus.AdListener;
import io.bidmachine.plus.AdState;
import io.bidmachine.plus.RewardedListener;
import io.bidmachine.plus.ads.AdWinLossNotifier;
import io.bidmachine.plus.ads.FullscreenAdPresenter;
import io.bidmachine.plus.internal.ads.AdListenable;
import io.bidmachine.plus.internal.ads.AdLoader;
import io.bidmachine.plus.internal.ads.AdStateful;
import io.bidmachine.plus.internal.ads.RewardedAdObject;
import io.bidmachine.plus.internal.ads.lifecycle.LifecycleEventDispatcher;
import io.bidmachine.plus.internal.coroutines.DefaultCoroutineScoped;
import io.bidmachine.plus.internal.extras.DefaultIntegrationAdExtras;

import java.util.Map;

import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.flow.StateFlow;

public final class ExchangeRewardedAd implements
        RewardedAdObject, AdListenable, AdStateful, AdExtras,
        AdWinLossNotifier, AdLoader, FullscreenAdPresenter {

    public final AdListenable listenable;
    public final DefaultIntegrationAdExtras extras;
    public final RewardedAdController controller;
    public final DorraLinManager lifecycle;
    public final DefaultCoroutineScoped scope;

    public ExchangeRewardedAd(@NonNull CoroutineContext coroutineContext,
                              @Nullable String placementId,
                              @NonNull AdExtras globalExtras,
                              @NonNull LifecycleEventDispatcher dispatcher,
                              @NonNull CoroutineDispatcher coroutineDispatcher,
                              @Nullable AdListenable listenable
    ) {
        // The scope belongs to this ad alone; it is created here from the parent context and
        // released last in destroy.
        DefaultCoroutineScoped scope = new DefaultCoroutineScoped(coroutineContext);
        // Per-ad extras built over the factory's global extras; all extras calls on this object go
        // to this instance.
        DefaultIntegrationAdExtras extras = new DefaultIntegrationAdExtras(globalExtras);
        // The controller receives the shared scope and extras plus the dispatcher, and is created
        // before the lifecycle manager because that manager needs it.
        RewardedAdController controller = new RewardedAdController(
                placementId,
                scope,
                extras, coroutineDispatcher
        );
        DorraLinManager lifecycle = new DorraLinManager(
                scope,
                controller,
                dispatcher
        );
        this.scope = scope;
        this.listenable = listenable;
        this.extras = extras;
        this.controller = controller;
        this.lifecycle = lifecycle;
    }

    @Override
    public @Nullable AdListener getListener() {
        return (RewardedListener) listenable.getListener();
    }

    @Override
    public void setListener(@Nullable AdListener listener) {
        // A listener that is not a RewardedListener fails this cast with ClassCastException; null
        // is passed through.
        listenable.setListener((RewardedListener) listener);
    }

    @Override
    public void destroy() {
        // The parts built over the scope are destroyed before the scope itself.
        lifecycle.destroy();
        controller.destroy();
        scope.destroy();
    }

    @NonNull
    @Override
    public StateFlow<AdState> getStateFlow() {
        // Observers get the controller's state flow as is, with no copy kept here.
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
        // Both load overloads take the lifecycle manager's path rather than calling the
        // controller.
        lifecycle.load(activity, data);
    }

    @Override
    public void show(@NonNull Activity activity) {
        // Showing is handled by the controller alone, and getCanShow below reports its answer.
        controller.show(activity);
    }

    @Override
    public boolean getCanShow() {
        return controller.getCanShow();
    }

}
