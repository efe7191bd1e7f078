/*
 * Builds interstitial, rewarded and banner ad objects for a placement, and gives each one its own
 * coroutine scope, AdStateController and LifecycleEventDispatcher. The factory keeps the shared
 * pieces: the base coroutine context, logger, global extras, the placement-to-MediationDestroyable
 * lookup, MediationDependencies, a Listener and a dispatcher. A fullscreen ad is made by looking
 * up the placement's mediation object, building a MediationAdLoader whose request function turns
 * an Activity into an AuctionRequest, and handing the same pieces to the ad object. Banners are
 * given a function that calls createBannerView for a Context.
 */
package io.bidmachine.plus.internal.mediation;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.bidmachine.plus.AdExtras;
import io.bidmachine.plus.BannerAdSize;
import io.bidmachine.plus.internal.ads.AdListenable;
import io.bidmachine.plus.internal.ads.AdObjectFactory;
import io.bidmachine.plus.internal.ads.BannerAdObject;
import io.bidmachine.plus.internal.ads.InterstitialAdObject;
import io.bidmachine.plus.internal.ads.RewardedAdObject;
import io.bidmachine.plus.internal.ads.lifecycle.LifecycleEventDispatcher;
import io.bidmachine.plus.internal.coroutines.CoroutineScoped;
import io.bidmachine.plus.internal.coroutines.DefaultCoroutineScoped;
import io.bidmachine.plus.internal.extras.DefaultAdExtras;
import io.bidmachine.plus.internal.extras.DefaultIntegrationAdExtras;
import io.bidmachine.plus.internal.extras.ObservableAdExtras;
import io.bidmachine.plus.internal.log.TagLogger;
import io.bidmachine.plus.log.Logger;
import io.bidmachine.plus.mediation.BannerAdView;
import io.bidmachine.plus.mediation.Listener;
import io.bidmachine.plus.mediation.MediationDependencies;
import io.bidmachine.plus.mediation.MediationDestroyable;
import io.bidmachine.plus.mediation.VisibilityParams;
import io.bidmachine.plus.mediation.VisibilityTracker;
import io.bidmachine.plus.mediation.ads.AdType;
import io.bidmachine.plus.mediation.auction.AuctionRequest;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function1;

import kotlinx.coroutines.CoroutineDispatcher;

public final class MediationAdObjectFactory extends AdObjectFactory {

    public final Logger logger;
    public final AdExtras extras;
    /**
     * Forwarded unchanged to every MediationAdLoader and BannerAdView built here.
     */
    public final MediationDependencies adObjectFactory;
    /**
     * Base context for every DefaultCoroutineScoped made here. All ads are built from it, but each
     * gets its own scope object.
     */
    public final CoroutineContext coroutineContext;
    /**
     * Passed to each LifecycleEventDispatcher and to every ad object as its I/O dispatcher.
     */
    public final CoroutineDispatcher dispatcher;

    /**
     * Given to the VisibilityTracker of each banner view.
     */
    public final Listener auctionConfig;
    /**
     * Invoked again for every fullscreen ad and every banner view, so one placement can be looked
     * up many times.
     */
    public final Function1<String, MediationDestroyable> adapterLookup;

    /**
     * The extras arrive as ObservableAdExtras but are kept as plain AdExtras. Banners wrap them in
     * DefaultIntegrationAdExtras, while fullscreen ads get a new DefaultAdExtras() instead of
     * these.
     */
    public MediationAdObjectFactory(@NonNull CoroutineContext coroutineContext,
                                    @NonNull ObservableAdExtras extras,
                                    @NonNull Logger logger,
                                    @NonNull Function1<String, MediationDestroyable> adapterLookup,
                                    @NonNull MediationDependencies adObjectFactory,
                                    @NonNull Listener auctionConfig,
                                    @NonNull CoroutineDispatcher dispatcher) {
        this.coroutineContext = coroutineContext;
        this.extras = extras;
        this.logger = logger;
        this.adapterLookup = adapterLookup;
        this.adObjectFactory = adObjectFactory;
        this.auctionConfig = auctionConfig;
        this.dispatcher = dispatcher;
    }

    @NonNull
    public static AuctionRequest createInterstitialRequest(@NonNull String placementId, @NonNull Activity activity) {
        // The numeric argument is always 0.0 here, and the Activity is whatever the loader's
        // request function is called with.
        return new AuctionRequest.Interstitial(activity, 0.0, placementId);
    }

    @NonNull
    public static AuctionRequest createRewardedRequest(@NonNull String placementId, @NonNull Activity activity) {
        // Same shape as the interstitial request, using the Rewarded variant.
        return new AuctionRequest.Rewarded(activity, 0.0, placementId);
    }

    /**
     * Static, so the banner lambda in createBanner can pass the factory in explicitly. Each call
     * tags its logs "BannerView", looks up the placement's mediation object again, and gives the
     * view its own VisibilityTracker over a new scope built from the factory's context.
     */
    @NonNull
    public static BannerAdView createBannerView(@Nullable AttributeSet attributeSet,
                                                int styleAttr,
                                                @NonNull MediationAdObjectFactory factory,
                                                @NonNull String placementId,
                                                @NonNull Context context) {
        // The view gets the raw base context, while the tracker gets a scope wrapper built on that
        // same context.
        CoroutineContext coroutineContext = factory.coroutineContext;
        TagLogger logger = new TagLogger("BannerView", factory.logger);
        MediationDestroyable mediation = factory.adapterLookup.invoke(placementId);
        DefaultCoroutineScoped coroutineScoped = new DefaultCoroutineScoped(factory.coroutineContext);
        return new BannerAdView(
                context,
                attributeSet,
                styleAttr,
                coroutineContext,
                logger,
                mediation,
                new VisibilityTracker(factory.logger, new VisibilityParams(), factory.auctionConfig, coroutineScoped),
                factory.adObjectFactory,
                placementId
        );
    }

    @NonNull
    public CoroutineContext getCoroutineContext() {
        // Returns the base context, not any per-ad scope.
        return coroutineContext;
    }

    @NonNull
    @Override
    public AdExtras getGlobalExtras() {
        // The same extras object on every call, and the one that each banner's extras wrap.
        return extras;
    }

    @Override
    @NonNull
    public InterstitialAdObject createInterstitial(@NonNull CoroutineScoped callerScoped,
                                                   @NonNull String placementId,
                                                   @NonNull AdListenable adListenable) {
        final AdType adType = AdType.Interstitial.INSTANCE;
        // Log lines from this ad carry the ad type's code as their tag.
        TagLogger logger = new TagLogger(adType.getCode(), this.logger);
        // Each ad object gets a fresh scope, state controller and dispatcher, so ads never share
        // lifecycle state. The caller's scope is not used: the caller cancels it before destroying
        // the ad, and the ad's destroy runs on the ad's own scope.
        MediationDestroyable mediation = adapterLookup.invoke(placementId);
        DefaultCoroutineScoped coroutineScoped = new DefaultCoroutineScoped(coroutineContext);
        AdStateController stateController = new AdStateController();
        LifecycleEventDispatcher lifecycleEventDispatcher = new LifecycleEventDispatcher(logger, dispatcher, adListenable);
        // The request lambda captures placementId, so each Activity it receives becomes an
        // interstitial AuctionRequest for this placement.
        MediationAdLoader adLoader = new MediationAdLoader(
                coroutineScoped,
                logger,
                placementId,
                adType,
                mediation,
                adObjectFactory,
                stateController,
                lifecycleEventDispatcher,
                activity -> createInterstitialRequest(placementId, activity)
        );
        // The loader and the ad object get the same stateController and lifecycleEventDispatcher
        // instances, so a state change made through one is seen by the other. The cast throws
        // ClassCastException if the factory returns something that is not an InterstitialAdObject.
        return (InterstitialAdObject) MediationAdFactory.INSTANCE.invoke(
                coroutineScoped,
                logger,
                mediation,
                new DefaultAdExtras(),
                adListenable,
                stateController,
                lifecycleEventDispatcher,
                adLoader,
                dispatcher
        );
    }

    @Override
    @NonNull
    public RewardedAdObject createRewarded(@NonNull CoroutineScoped callerScoped,
                                           @NonNull String placementId,
                                           @NonNull AdListenable adListenable) {
        // Mirrors createInterstitial step for step, differing only in the ad type, the request
        // variant and the class built at the end.
        final AdType adType = AdType.Rewarded.INSTANCE;
        TagLogger logger = new TagLogger(adType.getCode(), this.logger);
        MediationDestroyable mediation = adapterLookup.invoke(placementId);
        DefaultCoroutineScoped coroutineScoped = new DefaultCoroutineScoped(coroutineContext);
        AdStateController stateController = new AdStateController();
        LifecycleEventDispatcher lifecycleEventDispatcher = new LifecycleEventDispatcher(logger, dispatcher, adListenable);
        MediationAdLoader adLoader = new MediationAdLoader(
                coroutineScoped,
                logger,
                placementId,
                adType,
                mediation,
                adObjectFactory,
                stateController,
                lifecycleEventDispatcher,
                activity -> createRewardedRequest(placementId, activity)
        );
        // Built directly: the rewarded counterpart of what MediationAdFactory builds above.
        return (RewardedAdObject) new RewardedAdObjectImpl(
                coroutineScoped,
                logger,
                mediation,
                new DefaultAdExtras(),
                adListenable,
                stateController,
                lifecycleEventDispatcher,
                adLoader,
                dispatcher
        );
    }

    /**
     * Unlike fullscreen creation, this does no mediation lookup and builds no loader here, and it
     * logs through the untagged factory logger. That lookup happens later, inside
     * createBannerView, each time a view is built.
     */
    @NonNull
    @Override
    public BannerAdObject createBanner(@NonNull Context context,
                                       @Nullable AttributeSet attributeSet,
                                       int styleAttr,
                                       @NonNull CoroutineScoped callerScoped,
                                       @NonNull String placementId,
                                       @NonNull BannerAdSize bannerAdSize,
                                       @NonNull AdListenable adListenable) {
        DefaultCoroutineScoped coroutineScoped = new DefaultCoroutineScoped(this.coroutineContext);
        AdStateController stateController = new AdStateController();
        DefaultIntegrationAdExtras adExtras = new DefaultIntegrationAdExtras(extras);
        LifecycleEventDispatcher lifecycleEventDispatcher = new LifecycleEventDispatcher(logger, dispatcher, adListenable);
        // The lambda captures attributeSet, styleAttr, placementId and this factory, so every view
        // it builds for a Context uses the same XML attributes and placement. The bannerAdSize
        // goes only to MediationBannerAd.
        return new MediationBannerAd(
                coroutineScoped,
                placementId,
                bannerAdSize,
                adExtras,
                adListenable,
                stateController,
                lifecycleEventDispatcher,
                dispatcher,
                viewContext -> createBannerView(attributeSet, styleAttr, this, placementId, viewContext)
        );
    }

}
