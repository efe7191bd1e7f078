/*
 * Builds interstitial, rewarded and banner ad objects from one set of dependencies held in its
 * fields. For the two fullscreen formats, each call resolves a NetworkAdapter for the placement
 * and creates a fresh coroutine scope, state holder and lifecycle dispatcher. It wires these into
 * a FullscreenAdLoader and hands everything to that format's object factory. Banners defer view
 * creation: the banner object receives a callback that builds a NetworkBannerView from the
 * Activity it is given.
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
import io.bidmachine.plus.mediation.AdTracker;
import io.bidmachine.plus.mediation.BannerImpressionReporter;
import io.bidmachine.plus.mediation.BannerViewHost;
import io.bidmachine.plus.mediation.EventSink;
import io.bidmachine.plus.mediation.MediationContext;
import io.bidmachine.plus.mediation.NetworkAdapter;
import io.bidmachine.plus.mediation.NetworkBannerView;
import io.bidmachine.plus.mediation.ViewabilityTracker;
import io.bidmachine.plus.mediation.ads.AdType;
import io.bidmachine.plus.mediation.auction.AuctionRequest;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function1;

import kotlinx.coroutines.CoroutineDispatcher;

public final class MediationAdFactory extends AdObjectFactory {
    /**
     * Parent context for every DefaultCoroutineScoped this factory creates, so each ad's scope is
     * built on it.
     */
    public final CoroutineContext coroutineContext;
    /**
     * Given to banner objects wrapped in DefaultIntegrationAdExtras, while fullscreen objects get
     * a fresh DefaultAdExtras instead.
     */
    public final AdExtras globalExtras;
    public final Logger logger;
    // Maps a placement id to its NetworkAdapter
    public final Function1 adapterFactory;
    public final MediationContext mediationContext;
    public final AdTracker adTracker;
    public final EventSink eventSink;
    /**
     * Handed to every LifecycleEventDispatcher and to every ad object built here.
     */
    public final CoroutineDispatcher dispatcher;

    public MediationAdFactory(CoroutineContext coroutineContext, ObservableAdExtras globalExtras, Logger logger,
            Function1 adapterFactory, MediationContext mediationContext, AdTracker adTracker, EventSink eventSink,
            CoroutineDispatcher dispatcher) {
        this.coroutineContext = coroutineContext;
        this.globalExtras = globalExtras;
        this.logger = logger;
        this.adapterFactory = adapterFactory;
        this.mediationContext = mediationContext;
        this.adTracker = adTracker;
        this.eventSink = eventSink;
        this.dispatcher = dispatcher;
    }

    /**
     * Builds the interstitial auction request from the activity and placement id, with a fixed 0.0
     * as the second argument. The rewarded request below uses the same value.
     */
    public static final AuctionRequest interstitialRequest(String placementId, Activity activity) {
        return new AuctionRequest.Interstitial(activity, 0.0, placementId);
    }

    public static final AuctionRequest rewardedRequest(String placementId, Activity activity) {
        return new AuctionRequest.Rewarded(activity, 0.0, placementId);
    }

    /**
     * Static and takes the factory explicitly, so the banner callback in createBanner can call it.
     * It nests a BannerImpressionReporter inside a BannerViewHost, and the view receives both that
     * host and the placement's adapter.
     */
    public static final NetworkBannerView createBannerView(MediationAdFactory factory, String placementId,
            BannerAdSize size, AttributeSet attrs, int defStyleAttr, Activity activity) {
        CoroutineContext coroutineContext = factory.coroutineContext;
        TagLogger bannerLogger = new TagLogger("BannerView", factory.logger);
        // The adapter function runs again on every call, so each banner view gets whatever adapter
        // it returns for this placement at that moment.
        NetworkAdapter adapter = (NetworkAdapter) factory.adapterFactory.invoke(placementId);
        MediationContext mediationContext = factory.mediationContext;
        AdTracker adTracker = factory.adTracker;
        Logger logger = factory.logger;
        EventSink eventSink = factory.eventSink;
        // The impression reporter gets its own scope on the factory's parent context, while the
        // view itself receives the raw context.
        DefaultCoroutineScoped scoped = new DefaultCoroutineScoped(factory.coroutineContext);
        return new NetworkBannerView(coroutineContext, bannerLogger, adapter, mediationContext, adTracker, placementId,
                size, new BannerViewHost(activity, attrs, defStyleAttr, size,
                        new BannerImpressionReporter(logger, eventSink, new ViewabilityTracker(), scoped)));
    }

    public final CoroutineContext getCoroutineContext() {
        return coroutineContext;
    }

    public final AdExtras getGlobalExtras() {
        return globalExtras;
    }

    public final InterstitialAdObject createInterstitial(IntegrationType integrationType, String placementId,
            AdListenable listenable) {
        AdType.Interstitial adType = AdType.Interstitial.INSTANCE;
        // Only the placement id is captured here. The auction request is built each time the
        // loader invokes this function with an Activity.
        Function1 requestFactory = activity -> interstitialRequest(placementId, (Activity) activity);
        InterstitialObjectFactory factory = InterstitialObjectFactory.INSTANCE;
        TagLogger adLogger = new TagLogger(adType.toString(), logger);
        NetworkAdapter adapter = (NetworkAdapter) adapterFactory.invoke(placementId);
        DefaultCoroutineScoped scoped = new DefaultCoroutineScoped(coroutineContext);
        // The same state holder and lifecycle dispatcher go to both the ad object and its loader,
        // so both work on one ad state and report through one dispatcher.
        AdStateHolder state = new AdStateHolder();
        LifecycleEventDispatcher lifecycleDispatcher = new LifecycleEventDispatcher(adLogger, dispatcher, listenable);
        return (InterstitialAdObject) factory.invoke(scoped, adLogger, adapter, new DefaultAdExtras(), listenable,
                state, lifecycleDispatcher,
                new FullscreenAdLoader(scoped, adLogger, placementId, adType, adapter, mediationContext, adTracker,
                        state, lifecycleDispatcher, requestFactory),
                dispatcher);
    }

    /**
     * Mirrors createInterstitial, differing only in the ad type, the request builder and the
     * object factory used.
     */
    public final RewardedAdObject createRewarded(IntegrationType integrationType, String placementId,
            AdListenable listenable) {
        AdType.Rewarded adType = AdType.Rewarded.INSTANCE;
        Function1 requestFactory = activity -> rewardedRequest(placementId, (Activity) activity);
        RewardedObjectFactory factory = RewardedObjectFactory.INSTANCE;
        TagLogger adLogger = new TagLogger(adType.toString(), logger);
        NetworkAdapter adapter = (NetworkAdapter) adapterFactory.invoke(placementId);
        DefaultCoroutineScoped scoped = new DefaultCoroutineScoped(coroutineContext);
        AdStateHolder state = new AdStateHolder();
        LifecycleEventDispatcher lifecycleDispatcher = new LifecycleEventDispatcher(adLogger, dispatcher, listenable);
        return (RewardedAdObject) factory.invoke(scoped, adLogger, adapter, new DefaultAdExtras(), listenable,
                state, lifecycleDispatcher,
                new FullscreenAdLoader(scoped, adLogger, placementId, adType, adapter, mediationContext, adTracker,
                        state, lifecycleDispatcher, requestFactory),
                dispatcher);
    }

    /**
     * Unlike the fullscreen paths, no adapter is resolved here. One is resolved only when the
     * callback calls createBannerView with an Activity.
     */
    public final BannerAdObject createBanner(Context context, AttributeSet attrs, int defStyleAttr,
            IntegrationType integrationType, String placementId, BannerAdSize size, AdListenable listenable) {
        return new MediationBannerAdObject(new DefaultCoroutineScoped(coroutineContext), placementId, size,
                new DefaultIntegrationAdExtras(globalExtras), listenable, new AdStateHolder(),
                new LifecycleEventDispatcher(new TagLogger("BannerAd", logger), dispatcher, listenable), dispatcher,
                activity -> createBannerView(this, placementId, size, attrs, defStyleAttr, (Activity) activity));
    }
}
