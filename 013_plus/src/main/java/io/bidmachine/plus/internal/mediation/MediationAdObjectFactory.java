/*
 * Builds per-placement ad objects for the mediation integration. Interstitial and rewarded ads
 * each get a fresh coroutine scope, tagged logger, state controller, lifecycle dispatcher and
 * MediationAdLoader, which go to an INSTANCE factory whose result is cast to the requested
 * interface. Banners get a MediationBannerAd plus a deferred view builder that runs only once an
 * Activity is supplied. The fields set in the constructor are read by all three paths, and the
 * network resolver is called with the placement id to obtain each ad's Controller.
 */
package io.bidmachine.plus.internal.mediation;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

import io.bidmachine.plus.AdExtras;
import io.bidmachine.plus.BannerAdSize;
import io.bidmachine.plus.IntegrationType;
import io.bidmachine.plus.internal.ads.AdListenable;
import io.bidmachine.plus.internal.ads.AdObjectFactory;
import io.bidmachine.plus.internal.ads.BannerAdObject;
import io.bidmachine.plus.internal.ads.InterstitialAdObject;
import io.bidmachine.plus.internal.ads.RewardedAdObject;
import io.bidmachine.plus.internal.ads.lifecycle.LifecycleEventDispatcher;
import io.bidmachine.plus.internal.coroutines.DefaultCoroutineScoped;
import io.bidmachine.plus.internal.extras.DefaultAdExtras;
import io.bidmachine.plus.internal.extras.DefaultIntegrationAdExtras;
import io.bidmachine.plus.internal.extras.ObservableAdExtras;
import io.bidmachine.plus.internal.log.TagLogger;
import io.bidmachine.plus.log.Logger;
import io.bidmachine.plus.mediation.BannerAdController;
import io.bidmachine.plus.mediation.BannerContainer;
import io.bidmachine.plus.mediation.Controller;
import io.bidmachine.plus.mediation.EventBusHolder;
import io.bidmachine.plus.mediation.MediationHook;
import io.bidmachine.plus.mediation.RevenueHolder;
import io.bidmachine.plus.mediation.VisibilityParams;
import io.bidmachine.plus.mediation.VisibilityTracker;
import io.bidmachine.plus.mediation.ads.AdType;
import io.bidmachine.plus.mediation.auction.AuctionRequest;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function1;

import kotlinx.coroutines.CoroutineDispatcher;

public final class MediationAdObjectFactory extends AdObjectFactory {

    /**
     * Builds the auction request for an interstitial on the given Activity, with a fixed middle
     * argument of 0.0.
     */
    public static final AuctionRequest createInterstitialRequest(String placementId, Activity it) {
        return new AuctionRequest.Interstitial(it, 0.0, placementId);
    }

    public static final AuctionRequest createRewardedRequest(String placementId, Activity it) {
        return new AuctionRequest.Rewarded(it, 0.0, placementId);
    }

    /**
     * Runs only through the lambda stored in createBanner. It resolves the placement's Controller
     * again on each call and wires a new BannerContainer. Its VisibilityTracker runs in its own
     * scope on the factory's coroutine context, separate from the banner ad's scope.
     */
    public static final BannerAdController createBannerView(MediationAdObjectFactory factory,
                                                            String placementId,
                                                            BannerAdSize size,
                                                            AttributeSet attrs,
                                                            int defStyleAttr,
                                                            Activity initActivity) {
        CoroutineContext coroutineContext = factory.coroutineContext;
        VisibilityParams visibilityParams = new VisibilityParams();
        TagLogger logger = new TagLogger("BannerView", factory.logger);
        return new BannerAdController(coroutineContext,
                logger, (Controller) factory.networkResolver.invoke(placementId), factory.adapterFactory, factory.adapterProvider, placementId,
                size,
                new BannerContainer(initActivity, attrs, defStyleAttr, size,
                        new VisibilityTracker(factory.logger, factory.analytics, visibilityParams, new DefaultCoroutineScoped(factory.coroutineContext))));
    }

    public final CoroutineContext coroutineContext;
    public final AdExtras globalExtras;
    public final Logger logger;
    /**
     * Maps a placement id to that placement's Controller; every caller casts the result to
     * Controller, so any other return type fails with ClassCastException.
     */
    public final Function1 networkResolver;
    public final RevenueHolder adapterFactory;
    public final EventBusHolder adapterProvider;
    public final MediationHook analytics;
    public final CoroutineDispatcher ioDispatcher;

    /**
     * globalExtras is accepted as ObservableAdExtras but stored and exposed through
     * getGlobalExtras as plain AdExtras.
     */
    public MediationAdObjectFactory(
        CoroutineContext coroutineContext,
        ObservableAdExtras globalExtras,
        Logger logger,
        Function1 networkResolver,
        RevenueHolder adapterFactory,
        EventBusHolder adapterProvider,
        MediationHook analytics,
        CoroutineDispatcher ioDispatcher
    ) {
        this.coroutineContext = coroutineContext;
        this.globalExtras = globalExtras;
        this.logger = logger;
        this.networkResolver = networkResolver;
        this.adapterFactory = adapterFactory;
        this.adapterProvider = adapterProvider;
        this.analytics = analytics;
        this.ioDispatcher = ioDispatcher;
    }

    @Override
    public final CoroutineContext getCoroutineContext() {
        return this.coroutineContext;
    }

    @Override
    public final AdExtras getGlobalExtras() {
        return this.globalExtras;
    }

    @Override
    public final InterstitialAdObject createInterstitial(IntegrationType type,
                                                         String placementId,
                                                         AdListenable adListenable) {
        AdType.Interstitial adType = AdType.Interstitial.INSTANCE;
        // Deferred so the auction request is built only when an argument is passed in; an argument
        // that is not an Activity fails the cast.
        Function1 auctionRequest = it -> createInterstitialRequest(placementId, (Activity) it);
        AdCoordinatorFactory adSession = AdCoordinatorFactory.INSTANCE;
        // The logger tag is the ad type's toString, so interstitial logs carry that string as
        // their tag.
        TagLogger logger = new TagLogger(adType.toString(), this.logger);
        Controller helper = (Controller) (this.networkResolver.invoke(placementId));
        // Starts from a new DefaultAdExtras rather than from globalExtras, unlike createBanner.
        AdExtras initExtras = new DefaultAdExtras();
        DefaultCoroutineScoped scope = new DefaultCoroutineScoped(this.coroutineContext);
        // The same stateController, lifecycleEventDispatcher, scope, logger and helper go to both
        // the ad object and its MediationAdLoader, so the ad and its loader work on one shared set
        // of these instances.
        MediationStateController stateController = new MediationStateController();
        LifecycleEventDispatcher lifecycleEventDispatcher = new LifecycleEventDispatcher(logger, this.ioDispatcher, adListenable);
        // The result of AdCoordinatorFactory.INSTANCE.invoke is cast to InterstitialAdObject; any
        // other result throws ClassCastException here.
        return (InterstitialAdObject) adSession.invoke(scope, logger,
                helper, initExtras,
                adListenable, stateController,
                lifecycleEventDispatcher,
                new MediationAdLoader(scope, logger, placementId, adType, helper, this.adapterFactory, this.adapterProvider, stateController, lifecycleEventDispatcher, auctionRequest), this.ioDispatcher);
    }

    @Override
    public final RewardedAdObject createRewarded(IntegrationType type,
                                                String placementId,
                                                AdListenable adListenable) {
        AdType.Rewarded adType = AdType.Rewarded.INSTANCE;
        Function1 auctionRequest = it -> createRewardedRequest(placementId, (Activity) it);
        // Mirrors createInterstitial. It differs only in the ad type, in the rewarded auction
        // request, and in building through AdSessionFactory.INSTANCE, whose result is cast to
        // RewardedAdObject.
        AdSessionFactory factory = AdSessionFactory.INSTANCE;
        TagLogger logger = new TagLogger(adType.toString(), this.logger);
        Controller helper = (Controller) (this.networkResolver.invoke(placementId));
        AdExtras initExtras = new DefaultAdExtras();
        DefaultCoroutineScoped scope = new DefaultCoroutineScoped(this.coroutineContext);
        MediationStateController stateController = new MediationStateController();
        LifecycleEventDispatcher lifecycleEventDispatcher = new LifecycleEventDispatcher(logger, this.ioDispatcher, adListenable);
        return (RewardedAdObject) factory.invoke(scope, logger,
                helper, initExtras,
                adListenable, stateController,
                lifecycleEventDispatcher,
                new MediationAdLoader(scope, logger, placementId, adType, helper, this.adapterFactory, this.adapterProvider, stateController, lifecycleEventDispatcher, auctionRequest), this.ioDispatcher);
    }

    @Override
    public final BannerAdObject createBanner(Context context,
                                             AttributeSet attrs,
                                             int defStyleAttr,
                                             IntegrationType type,
                                             String placementId,
                                             BannerAdSize size,
                                             AdListenable adListenable) {
        // Each banner gets its own scope on the factory's coroutine context, and its visibility
        // tracker gets yet another.
        DefaultCoroutineScoped scope = new DefaultCoroutineScoped(this.coroutineContext);
        // Unlike the fullscreen paths, banner extras wrap the factory's globalExtras.
        DefaultIntegrationAdExtras extras = new DefaultIntegrationAdExtras(this.globalExtras);
        MediationStateController stateController = new MediationStateController();
        TagLogger logger = new TagLogger("BannerAd", this.logger);
        LifecycleEventDispatcher lifecycleEventDispatcher = new LifecycleEventDispatcher(logger, this.ioDispatcher, adListenable);
        // The view-building lambda is stored, not run: createBannerView executes only when
        // MediationBannerAd invokes it, and the cast requires an Activity.
        return new MediationBannerAd(scope,
                placementId, size,
                extras, adListenable, stateController, lifecycleEventDispatcher,
                this.ioDispatcher,
                it -> createBannerView(this, placementId, size, attrs, defStyleAttr, (Activity) it));
    }
}
