/*
 * Builds banner, interstitial and rewarded ad objects for a placement id, wiring each to the
 * mediator that the router returns for that id. Each create call makes a fresh tag logger, state
 * holder and lifecycle event dispatcher. It hands the same holder and dispatcher to both the
 * loader and the ad object, so loading and the object work on one state and notify through one
 * dispatcher. The factory's auction source, analytics sink, IO dispatcher and global extras are
 * reused by every object it creates.
 */
package io.bidmachine.plus.internal.mediation;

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
import io.bidmachine.plus.internal.extras.DefaultAdExtras;
import io.bidmachine.plus.internal.extras.DefaultIntegrationAdExtras;
import io.bidmachine.plus.internal.extras.ObservableAdExtras;
import io.bidmachine.plus.internal.log.TagLogger;
import io.bidmachine.plus.log.Logger;
import io.bidmachine.plus.mediation.AdRouter;
import io.bidmachine.plus.mediation.AdLoader3;
import io.bidmachine.plus.mediation.AdMediator;
import io.bidmachine.plus.mediation.AnalyticsSink;
import io.bidmachine.plus.mediation.BannerConfig;
import io.bidmachine.plus.mediation.BannerConfigSource;
import io.bidmachine.plus.mediation.BannerLayout;
import io.bidmachine.plus.mediation.ads.AdType;

import kotlinx.coroutines.CoroutineDispatcher;

public final class MediationAdObjectFactory extends AdObjectFactory {
    public final Context context;
    /**
     * Only banners build on these global extras; interstitial and rewarded objects get a fresh
     * DefaultAdExtras.
     */
    public final AdExtras globalExtras;
    public final Logger logger;
    public final AdRouter router;
    public final AdLoader3 auctionSource;
    public final AnalyticsSink analytics;
    public final BannerConfigSource bannerConfig;
    /**
     * Handed to every LifecycleEventDispatcher this factory creates.
     */
    public final CoroutineDispatcher ioDispatcher;

    public MediationAdObjectFactory(
            Context context, ObservableAdExtras observableAdExtras, Logger logger, AdRouter adRouter, AdLoader3 adLoader3, AnalyticsSink analyticsSink, BannerConfigSource bannerConfigSource, CoroutineDispatcher coroutineDispatcher) {
        this.context = context;
        this.globalExtras = observableAdExtras;
        this.logger = logger;
        this.router = adRouter;
        this.auctionSource = adLoader3;
        this.analytics = analyticsSink;
        this.bannerConfig = bannerConfigSource;
        this.ioDispatcher = coroutineDispatcher;
    }

    public final AdExtras getGlobalExtras() {
        return this.globalExtras;
    }

    /**
     * Unlike the fullscreen builders, the banner loader gets the caller's context and the banner
     * size instead of the factory context and an AdType. The object also owns a BannerLayout built
     * from the context, attribute set, i, the size and the banner layout config.
     */
    public final BannerAdObject createBanner(
            Context context,
            AttributeSet attributeSet,
            int i,
            CoroutineScoped coroutineScoped,
            String str,
            BannerAdSize bannerAdSize,
            AdListenable adListenable) {
        TagLogger tagLogger = new TagLogger("BannerAd", this.logger);
        // Looked up once and passed to both the loader and the ad object, so both use the same
        // mediator.
        AdMediator mediatorFor = this.router.mediatorFor(str);
        // One holder instance goes to both the loader and the ad object, so both work on the same
        // banner state.
        BannerStateHolder bannerStateHolder = new BannerStateHolder();
        // The dispatcher is shared by the loader and the ad object, and it is the only component
        // handed the listener besides the object itself.
        LifecycleEventDispatcher lifecycleEventDispatcher = new LifecycleEventDispatcher(tagLogger, this.ioDispatcher, adListenable);
        // Wraps the global extras, so banner extras build on the factory-wide ones.
        DefaultIntegrationAdExtras defaultIntegrationAdExtras = new DefaultIntegrationAdExtras(this.globalExtras);
        BannerAdLoader bannerAdLoader =
                new BannerAdLoader(
                        context,
                        coroutineScoped,
                        tagLogger,
                        str,
                        bannerAdSize,
                        mediatorFor,
                        this.auctionSource,
                        this.analytics,
                        bannerStateHolder,
                        lifecycleEventDispatcher);
        // bannerConfig must actually be a BannerConfig; otherwise this cast throws
        // ClassCastException.
        BannerConfig config = (BannerConfig) this.bannerConfig;
        return new BannerAdObjectImpl(
                coroutineScoped,
                tagLogger,
                mediatorFor,
                defaultIntegrationAdExtras,
                adListenable,
                bannerStateHolder,
                lifecycleEventDispatcher,
                bannerAdLoader,
                new BannerLayout(context, attributeSet, i, bannerAdSize, config.layoutConfig));
    }

    /**
     * Interstitial and rewarded builders differ only in log tag and AdType. Their loaders use the
     * context stored in the factory, not one supplied by the caller.
     */
    public final InterstitialAdObject createInterstitial(
            CoroutineScoped coroutineScoped, String str, AdListenable adListenable) {
        TagLogger tagLogger = new TagLogger("Interstitial", this.logger);
        AdMediator mediatorFor = this.router.mediatorFor(str);
        AdStateHolder adStateHolder = new AdStateHolder();
        LifecycleEventDispatcher lifecycleEventDispatcher = new LifecycleEventDispatcher(tagLogger, this.ioDispatcher, adListenable);
        return new InterstitialAdObjectImpl(
                coroutineScoped,
                tagLogger,
                mediatorFor,
                new DefaultAdExtras(),
                adListenable,
                adStateHolder,
                lifecycleEventDispatcher,
                new AdLoaderImpl(
                        this.context,
                        coroutineScoped,
                        tagLogger,
                        str,
                        AdType.Interstitial.INSTANCE,
                        mediatorFor,
                        this.auctionSource,
                        this.analytics,
                        adStateHolder,
                        lifecycleEventDispatcher));
    }

    /**
     * Same wiring as createInterstitial, with the Rewarded tag and AdType.
     */
    public final RewardedAdObject createRewarded(
            CoroutineScoped coroutineScoped, String str, AdListenable adListenable) {
        TagLogger tagLogger = new TagLogger("Rewarded", this.logger);
        AdMediator mediatorFor = this.router.mediatorFor(str);
        AdStateHolder adStateHolder = new AdStateHolder();
        LifecycleEventDispatcher lifecycleEventDispatcher = new LifecycleEventDispatcher(tagLogger, this.ioDispatcher, adListenable);
        return new RewardedAdObjectImpl(
                coroutineScoped,
                tagLogger,
                mediatorFor,
                new DefaultAdExtras(),
                adListenable,
                adStateHolder,
                lifecycleEventDispatcher,
                new AdLoaderImpl(
                        this.context,
                        coroutineScoped,
                        tagLogger,
                        str,
                        AdType.Rewarded.INSTANCE,
                        mediatorFor,
                        this.auctionSource,
                        this.analytics,
                        adStateHolder,
                        lifecycleEventDispatcher));
    }
}
