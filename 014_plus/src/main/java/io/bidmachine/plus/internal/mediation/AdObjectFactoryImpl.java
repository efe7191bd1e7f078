/*
 * Builds the interstitial, rewarded and banner ad objects for a placement from one set of
 * collaborators held in final fields. Each create call looks up the placement's mediator from the
 * provider. It also makes a fresh tagged logger, state controller and lifecycle event dispatcher.
 * The same instances go both to the ad object and to the presenter or loader it wraps, so all of
 * them share one state and report through one dispatcher. Among the create methods, only the
 * banner path uses the global extras and the settings.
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
import io.bidmachine.plus.mediation.AdDependencies;
import io.bidmachine.plus.mediation.AdInstanceFactory;
import io.bidmachine.plus.mediation.AdMediator;
import io.bidmachine.plus.mediation.AdMediatorProvider;
import io.bidmachine.plus.mediation.AdSettings;
import io.bidmachine.plus.mediation.AdSettingsImpl;
import io.bidmachine.plus.mediation.BannerContainerView;
import io.bidmachine.plus.mediation.ads.AdType;

import kotlinx.coroutines.CoroutineDispatcher;

/** {@link AdObjectFactory} implementation. */
public final class AdObjectFactoryImpl extends AdObjectFactory {

    /**
     * Holds the observable global extras passed in as globalExtras; getGlobalExtras returns this
     * same instance, and createBanner wraps it again for each banner.
     */
    public final AdExtras extras;
    public final Logger logger;
    public final AdMediatorProvider provider;
    public final AdDependencies dependencies;
    public final AdInstanceFactory adapterFactory;
    public final AdSettings settings;
    /**
     * Passed into every LifecycleEventDispatcher this factory creates; AdDependencies carries its
     * own dispatcher separately.
     */
    public final CoroutineDispatcher dispatcher;

    /**
     * @param globalExtras   global ad extras
     * @param logger         root logger for creating child ad loggers
     * @param provider       mediator provider
     * @param dependencies   dependencies for ad loading
     * @param adapterFactory ad instances factory
     * @param settings       settings for ad objects
     * @param dispatcher     coroutine dispatcher for lifecycle event delivery
     */
    public AdObjectFactoryImpl(
            ObservableAdExtras globalExtras,
            Logger logger,
            AdMediatorProvider provider,
            AdDependencies dependencies,
            AdInstanceFactory adapterFactory,
            AdSettings settings,
            CoroutineDispatcher dispatcher
    ) {
        this.extras = globalExtras;
        this.logger = logger;
        this.provider = provider;
        this.dependencies = dependencies;
        this.adapterFactory = adapterFactory;
        this.settings = settings;
        this.dispatcher = dispatcher;
    }

    @Override
    public final AdExtras getGlobalExtras() {
        return extras;
    }

    @Override
    public final InterstitialAdObject createInterstitial(
            CoroutineScoped scoped,
            String placementId,
            AdListenable adListenable
    ) {
        // The tag names the ad kind in log output, and the child logger writes through the
        // factory's root logger.
        TagLogger logger = new TagLogger("Interstitial", this.logger);
        // The mediator is resolved on every create call, and the ad object and its presenter both
        // receive the one returned for this placement.
        AdMediator mediator = provider.getMediator(placementId);
        // One controller instance is shared by the ad object and the presenter, so both read and
        // change the same state.
        FullscreenStateController stateController = new FullscreenStateController();
        // Delivers events to adListenable on the factory dispatcher; the same instance goes to the
        // presenter, so events from loading and from showing reach listeners by one path.
        LifecycleEventDispatcher eventDispatcher = new LifecycleEventDispatcher(logger, dispatcher, adListenable);
        // Each interstitial gets its own new DefaultAdExtras rather than the global extras, and
        // its presenter is tagged with AdType.Interstitial.
        return new InterstitialAdObjectImpl(
                scoped,
                logger,
                mediator,
                new DefaultAdExtras(),
                adListenable,
                stateController,
                eventDispatcher,
                new AdPresenterAPI(scoped,
                        logger,
                        placementId,
                        AdType.Interstitial.INSTANCE,
                        mediator,
                        dependencies,
                        adapterFactory,
                        stateController,
                        eventDispatcher
                )
        );
    }

    @Override
    public final RewardedAdObject createRewarded(
            CoroutineScoped scoped,
            String placementId,
            AdListenable adListenable
    ) {
        // Same assembly as createInterstitial except for the log tag, AdType.Rewarded and the
        // RewardedAdObjectImpl wrapper.
        TagLogger logger = new TagLogger("Rewarded", this.logger);
        AdMediator mediator = provider.getMediator(placementId);
        FullscreenStateController stateController = new FullscreenStateController();
        LifecycleEventDispatcher eventDispatcher = new LifecycleEventDispatcher(logger, dispatcher, adListenable);
        return new RewardedAdObjectImpl(
                scoped,
                logger,
                mediator,
                new DefaultAdExtras(),
                adListenable,
                stateController,
                eventDispatcher,
                new AdPresenterAPI(scoped,
                        logger,
                        placementId,
                        AdType.Rewarded.INSTANCE,
                        mediator,
                        dependencies,
                        adapterFactory,
                        stateController,
                        eventDispatcher
                )
        );
    }

    @Override
    public final BannerAdObject createBanner(
            Context context,
            AttributeSet attrs,
            int defStyleAttr,
            CoroutineScoped scoped,
            String placementId,
            BannerAdSize bannerSize,
            AdListenable adListenable
    ) {
        TagLogger logger = new TagLogger("BannerAd", this.logger);
        AdMediator mediator = provider.getMediator(placementId);
        // Banners use StateControllerImpl instead of FullscreenStateController; it records a show
        // failure as the consumed state.
        StateControllerImpl stateController = new StateControllerImpl();
        LifecycleEventDispatcher eventDispatcher = new LifecycleEventDispatcher(logger, dispatcher, adListenable);
        // Unlike the fullscreen ads, a banner's extras wrap the global extras given to this
        // factory.
        DefaultIntegrationAdExtras integrationAdExtras = new DefaultIntegrationAdExtras(extras);
        // The loader gets the banner size along with the shared mediator, state controller and
        // event dispatcher.
        BannerAdLoader adLoader = new BannerAdLoader(scoped,
                logger,
                placementId,
                bannerSize,
                mediator,
                dependencies,
                adapterFactory,
                stateController,
                eventDispatcher
        );
        // Requires settings to be an AdSettingsImpl, because bannerContainerState is read from it;
        // any other AdSettings implementation throws ClassCastException here.
        AdSettingsImpl settingsImpl = (AdSettingsImpl) settings;
        // Passes the caller's view construction arguments through together with the size and the
        // container state from settings.
        BannerContainerView bannerContainerView
                = new BannerContainerView(context, attrs, defStyleAttr, bannerSize, settingsImpl.bannerContainerState);
        // The controller is returned as the BannerAdObject and receives the loader and the view
        // built above.
        return new BannerAdController(scoped,
                logger,
                mediator,
                integrationAdExtras,
                adListenable,
                stateController,
                eventDispatcher,
                adLoader,
                bannerContainerView
        );
    }
}
