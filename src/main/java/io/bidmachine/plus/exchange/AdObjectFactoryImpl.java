/*
 * Creates the interstitial, rewarded and banner ad objects, giving each a fresh
 * LifecycleEventDispatcher built from the shared logger, the shared coroutine dispatcher and the
 * caller's listenable. All objects start from the same global extras object. Interstitial and
 * rewarded objects receive it raw, and interstitials wrap it themselves. Banners get a
 * DefaultIntegrationAdExtras wrapper created here.
 */
package io.bidmachine.plus.exchange;

import android.content.Context;
import android.util.AttributeSet;

import io.bidmachine.plus.AdExtras;
import io.bidmachine.plus.BannerAdSize;
import io.bidmachine.plus.internal.ads.AdListenable;
import io.bidmachine.plus.internal.ads.AdObjectFactory;
import io.bidmachine.plus.internal.ads.BannerAdObject;
import io.bidmachine.plus.internal.ads.InterstitialAdObject;
import io.bidmachine.plus.internal.ads.RewardedAdObject;
import io.bidmachine.plus.internal.ads.lifecycle.LifecycleEventDispatcher;
import io.bidmachine.plus.internal.coroutines.CoroutineScoped;
import io.bidmachine.plus.internal.extras.DefaultIntegrationAdExtras;
import io.bidmachine.plus.internal.extras.ObservableAdExtras;
import io.bidmachine.plus.log.Logger;

import kotlinx.coroutines.CoroutineDispatcher;

public final class AdObjectFactoryImpl extends AdObjectFactory {

    public final Logger logger;
    public final AdExtras extras;
    /**
     * Shared by every created object's event dispatcher, and passed to fullscreen ad objects as
     * well.
     */
    public final CoroutineDispatcher dispatcher;

    public AdObjectFactoryImpl(
            Logger logger,
            ObservableAdExtras extras,
            CoroutineDispatcher dispatcher
    ) {
        this.logger = logger;
        this.extras = extras;
        this.dispatcher = dispatcher;
    }

    @Override
    public AdExtras getGlobalExtras() {
        // Returns the observable extras instance given to the constructor, the same one each
        // created ad object starts from.
        return extras;
    }

    @Override
    public InterstitialAdObject createInterstitial(CoroutineScoped scope, String adId, AdListenable listenable) {

        CoroutineDispatcher dispatcher = this.dispatcher;
        return new InterstitialAdObjectImpl(scope, adId, extras, new LifecycleEventDispatcher(logger, dispatcher, listenable), dispatcher, listenable);
    }

    @Override
    public RewardedAdObject createRewarded(CoroutineScoped scope, String adId, AdListenable listenable) {

        CoroutineDispatcher dispatcher = this.dispatcher;
        return new RewardedAdFacade(scope, adId, extras, new LifecycleEventDispatcher(logger, dispatcher, listenable), dispatcher, listenable);
    }

    @Override
    public BannerAdObject createBanner(
            Context context,
            AttributeSet attrs,
            int defStyleAttr,
            CoroutineScoped scope,
            String adId,
            BannerAdSize bannerAdSize,
            AdListenable listenable
    ) {
        // The banner receives no coroutine dispatcher of its own; only its event dispatcher uses
        // the shared one.
        return new BannerAdObjectImpl(attrs, defStyleAttr, adId, bannerAdSize, new LifecycleEventDispatcher(logger, dispatcher, listenable), scope, new DefaultIntegrationAdExtras(extras), listenable);
    }
}
