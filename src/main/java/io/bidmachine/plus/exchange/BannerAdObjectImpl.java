/*
 * Public-facing banner object that splits its work between two helpers. A BannerExchange core owns
 * the banner view, the current ad request, the state controller and loss reporting. A
 * FullscreenAdLoader drives loading through that core and publishes lifecycle events via the given
 * dispatcher. Every interface method here is a thin delegate to one of these two, to the extras
 * wrapper or to the listenable.
 */
package io.bidmachine.plus.exchange;

import android.app.Activity;
import android.util.AttributeSet;
import android.view.View;

import io.bidmachine.AdRequest;
import io.bidmachine.plus.AdExtras;
import io.bidmachine.plus.AdListener;
import io.bidmachine.plus.BannerAdSize;
import io.bidmachine.plus.BannerListener;
import io.bidmachine.plus.ads.AdWinLossNotifier;
import io.bidmachine.plus.internal.ads.AdListenable;
import io.bidmachine.plus.internal.ads.AdLoader;
import io.bidmachine.plus.internal.ads.AdStateful;
import io.bidmachine.plus.internal.ads.BannerAdObject;
import io.bidmachine.plus.internal.ads.StateController;
import io.bidmachine.plus.internal.ads.lifecycle.LifecycleEventDispatcher;
import io.bidmachine.plus.internal.coroutines.CoroutineScoped;
import io.bidmachine.plus.internal.extras.DefaultIntegrationAdExtras;

import java.util.Map;

import kotlinx.coroutines.flow.StateFlow;

public final class BannerAdObjectImpl implements BannerAdObject, AdListenable, AdStateful, AdExtras, AdWinLossNotifier, AdLoader {

    public final AdListenable listenable;
    public final BannerExchange core;
    public final FullscreenAdLoader controller;
    public final BannerAdSize size;
    public final DefaultIntegrationAdExtras extras;

    public BannerAdObjectImpl(
            AttributeSet attr,
            int defStyle,
            String adId,
            BannerAdSize size,
            LifecycleEventDispatcher eventDispatcher,
            CoroutineScoped scope,
            DefaultIntegrationAdExtras extras,
            AdListenable listenable
    ) {
        BannerExchange core = new BannerExchange(attr, defStyle, scope, adId, size, extras);
        // The loader is built around this exact core, so later calls on either field act on one
        // shared ad.
        FullscreenAdLoader controller = new FullscreenAdLoader(scope, core, eventDispatcher);

        this.size = size;
        this.extras = extras;
        this.listenable = listenable;
        this.core = core;
        this.controller = controller;
    }

    @Override
    public BannerAdSize getSize() {
        return size;
    }

    @Override
    public View getView() {
        // Returns the core's ad object cast to View; a non-View there throws ClassCastException.
        return (View) core.ad;
    }

    @Override
    public void destroy() {

        BannerExchange self = core;
        // The loader is destroyed before the core it was built around.
        controller.destroy();
        self.destroy();
    }

    @Override
    public StateFlow getStateFlow() {
        return ((StateController) core.stateController).getState();
    }

    @Override
    public void addExtra(String key, String value) {
        extras.addExtra(key, value);
    }

    @Override
    public Map getExtras() {
        return extras.getExtras();
    }

    @Override
    public void notifyWin() {

        AdRequest adRequest = core.adRequest;
        // Before any request has been made there is nothing to notify, so a win reported then has
        // no effect.
        if (adRequest != null) {
            adRequest.notifyMediationWin();
        }
    }

    @Override
    public void notifyLoss(double price, String winnerNetwork) {
        // Loss is delegated with the winning price and network unchanged.
        core.notifyLoss(price, winnerNetwork);
    }

    @Override
    public void load(Activity context, String payload) {
        controller.load(context, payload);
    }

    @Override
    public void load(Activity context) {
        controller.load(context);
    }

    @Override
    public AdListener getListener() {
        // Listeners are held by the shared listenable; setting one that is not a BannerListener
        // fails at setListener's cast.
        return (BannerListener) listenable.getListener();
    }

    @Override
    public void setListener(AdListener listener) {
        BannerListener bannerListener = (BannerListener) listener;
        listenable.setListener(bannerListener);
    }
}
