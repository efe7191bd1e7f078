/*
 * Presents a mediation banner through the public ad interfaces by wiring four collaborators
 * together. They are a coroutine scope built from the given context, per-ad extras built on the
 * global extras, a BannerAdPresenter that holds the ad view, and a ScopedAdLoader that loads
 * within that scope and reports to the listener. Almost every interface method forwards to one of
 * these. destroy tears them down in a fixed order: loader, then presenter, then scope.
 */
package io.bidmachine.plus.mediation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import io.bidmachine.plus.AdExtras;
import io.bidmachine.plus.AdListener;
import io.bidmachine.plus.AdState;
import io.bidmachine.plus.BannerAdSize;
import io.bidmachine.plus.BannerListener;
import io.bidmachine.plus.internal.ads.AdListenable;
import io.bidmachine.plus.internal.ads.AdLoader;
import io.bidmachine.plus.internal.ads.AdStateful;
import io.bidmachine.plus.internal.ads.AdWinLossNotifier;
import io.bidmachine.plus.internal.ads.BannerAdObject;
import io.bidmachine.plus.internal.ads.StateController;
import io.bidmachine.plus.internal.coroutines.CoroutineScoped;
import io.bidmachine.plus.internal.coroutines.DefaultCoroutineScoped;
import io.bidmachine.plus.internal.extras.DefaultIntegrationAdExtras;
import io.bidmachine.plus.internal.extras.ObservableAdExtras;

import java.util.Map;

import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.flow.StateFlow;

public final class MediationBannerAd
        implements BannerAdObject, AdListenable, AdStateful, AdExtras, AdWinLossNotifier, AdLoader {

    public final BannerAdPresenter presenter;
    public final AdExtras extras;
    public final AdListenable listenable;
    public final AdLoader loader;
    public final CoroutineScoped scope;
    public final BannerAdSize size;

    /**
     * No Context is taken here; the presenter receives only the attribute set and the style
     * attribute for building its view.
     */
    public MediationBannerAd(AttributeSet resId,
                             int defStyleAttr,
                             CoroutineContext context,
                             String adUnitId,
                             BannerAdSize size,
                             ObservableAdExtras globalExtras,
                             AdListenable listenable) {
        DefaultCoroutineScoped scope = new DefaultCoroutineScoped(context);
        DefaultIntegrationAdExtras extras = new DefaultIntegrationAdExtras(globalExtras);
        // The presenter is given both the global extras and this ad's own extras object, the same
        // one that addExtra writes to.
        BannerAdPresenter presenter = new BannerAdPresenter(resId, defStyleAttr, adUnitId, size, globalExtras, extras);
        // The loader shares this scope and presenter, so loads run inside the scope that destroy
        // tears down last.
        ScopedAdLoader loader = new ScopedAdLoader(scope, presenter, listenable);

        this.scope = scope;
        this.listenable = listenable;
        this.extras = extras;
        this.presenter = presenter;
        this.loader = loader;
        this.size = size;
    }


    // =========================================================================
    // region Getters

    public BannerAdSize getSize() {
        return size;
    }

    public View getView() {
        // Casting null yields null, so this returns null whenever the presenter holds no ad
        // object.
        return (View) presenter.adObject;
    }

    // endregion


    // =========================================================================
    // region AdObject

    @Override
    public void destroy() {
        // The loader stops before the ad it drives is destroyed, and the scope outlives both
        // teardowns.
        loader.destroy();
        presenter.destroy();
        scope.destroy();
    }

    public StateFlow<AdState> getStateFlow() {
        // State is read from the presenter's controller, not kept in this object.
        return ((StateController) presenter.stateController).getState();
    }

    // endregion


    // =========================================================================
    // region AdExtras

    @Override
    public void addExtra(String key, String value) {
        // Writes go to this ad's own extras, not to the global extras given to the factory.
        extras.addExtra(key, value);
    }

    @Override
    public Map<String, String> getExtras() {
        return extras.getExtras();
    }

    // endregion


    // =========================================================================
    // region AdWinLossNotifier

    public void notifyWin() {
        presenter.notifyWin();
    }

    public void notifyLoss(double eCPM, String winnerNetwork) {
        // Passed straight through; the presenter decides what happens when winnerNetwork is null.
        presenter.notifyLoss(eCPM, winnerNetwork);
    }

    // endregion


    // =========================================================================
    // region AdLoader

    @Override
    public void load(Context context, String adUnitId) {
        loader.load(context, adUnitId);
    }

    @Override
    public void load(Context context) {
        loader.load(context);
    }

    // endregion


    // =========================================================================
    // region AdListenable

    @Override
    public AdListener getListener() {
        return listenable.getListener();
    }

    @Override
    public void setListener(AdListener listener) {
        // The cast requires a BannerListener; any other AdListener type throws ClassCastException,
        // while null passes through.
        this.listenable.setListener((BannerListener) listener);
    }

    // endregion
}
