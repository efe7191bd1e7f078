/*
 * Builds interstitial, rewarded and banner ad objects for one placement at a time. Each create
 * call wires a fresh set of collaborators: a tagged logger, the repository narrowed to the
 * placement, a new state object, and a lifecycle event dispatcher bound to the caller's listener.
 * The same state and dispatcher instances then go to both the controller and the returned ad
 * object, so both work on one state and one event path. The repository, dependencies, config and
 * dispatcher held here are shared by every ad the factory creates.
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
import io.bidmachine.plus.mediation.AdConfig;
import io.bidmachine.plus.mediation.AdRepository;
import io.bidmachine.plus.mediation.AdSettings;
import io.bidmachine.plus.mediation.BannerContainer;
import io.bidmachine.plus.mediation.DefaultAdSettings;
import io.bidmachine.plus.mediation.MediationDependencies;
import io.bidmachine.plus.mediation.PlacementAdRepository;
import io.bidmachine.plus.mediation.ads.AdType;

import kotlinx.coroutines.CoroutineDispatcher;

public final class MediationAdObjectFactory extends AdObjectFactory {

    /**
     * Only banners read these extras, through a DefaultIntegrationAdExtras wrapper; fullscreen ads
     * get a new DefaultAdExtras instead.
     */
    public final AdExtras globalExtras;
    public final Logger logger;
    public final AdRepository adRepository;
    public final MediationDependencies dependencies;
    public final AdConfig adConfig;
    /**
     * Read only by createBanner, which requires a DefaultAdSettings here.
     */
    public final AdSettings adSettings;

    /**
     * Taken as its own argument, apart from the one MediationDependencies carries, and handed to
     * every LifecycleEventDispatcher the factory builds.
     */
    public final CoroutineDispatcher dispatcher;

    public MediationAdObjectFactory(
            ObservableAdExtras globalExtras,
            Logger logger,
            AdRepository adRepository,
            MediationDependencies dependencies,
            AdConfig adConfig,
            AdSettings adSettings,
            CoroutineDispatcher dispatcher
    ) {
        this.globalExtras = globalExtras;
        this.logger = logger;
        this.adRepository = adRepository;
        this.dependencies = dependencies;
        this.adConfig = adConfig;
        this.adSettings = adSettings;
        this.dispatcher = dispatcher;
    }

    public final AdExtras getGlobalExtras() {
        return globalExtras;
    }

    /**
     * Creates one interstitial for a placement. The state and eventDispatcher built below go to
     * both the controller and the MediationInterstitialAd, so both operate on the same instances.
     */
    public final InterstitialAdObject createInterstitial(
            CoroutineScoped scoped,
            String placement,
            AdListenable adListenable
    ) {
        // One TagLogger per ad is shared by the dispatcher, the controller and the ad object, so
        // all their log lines carry the same tag.
        TagLogger logger = new TagLogger("Interstitial", this.logger);
        // The controller and the ad object receive this same placement-scoped repository rather
        // than the factory-wide one.
        PlacementAdRepository adRepository = this.adRepository.forPlacement(placement);
        FullscreenAdState state = new FullscreenAdState();
        LifecycleEventDispatcher eventDispatcher =
                new LifecycleEventDispatcher(logger, dispatcher, adListenable);
        // AdType.Interstitial is the only controller argument that differs from createRewarded.
        FullscreenAdController interstitialController =
                new FullscreenAdController(
                        scoped,
                        logger,
                        placement,
                        AdType.Interstitial.INSTANCE,
                        adRepository,
                        dependencies,
                        adConfig,
                        state,
                        eventDispatcher
                );
        // Fullscreen ads get a new DefaultAdExtras of their own, not a view on globalExtras.
        return new MediationInterstitialAd(
                scoped,
                logger,
                adRepository,
                new DefaultAdExtras(),
                adListenable,
                state,
                eventDispatcher,
                interstitialController
        );
    }

    /**
     * Same wiring as createInterstitial, differing only in the log tag, AdType.Rewarded and the
     * MediationRewardedAd wrapper returned.
     */
    public final RewardedAdObject createRewarded(
            CoroutineScoped scoped,
            String placement,
            AdListenable adListenable
    ) {
        TagLogger logger = new TagLogger("Rewarded", this.logger);
        PlacementAdRepository adRepository = this.adRepository.forPlacement(placement);
        FullscreenAdState state = new FullscreenAdState();
        LifecycleEventDispatcher eventDispatcher =
                new LifecycleEventDispatcher(logger, dispatcher, adListenable);
        FullscreenAdController interstitialController =
                new FullscreenAdController(
                        scoped,
                        logger,
                        placement,
                        AdType.Rewarded.INSTANCE,
                        adRepository,
                        dependencies,
                        adConfig,
                        state,
                        eventDispatcher
                );
        return new MediationRewardedAd(
                scoped,
                logger,
                adRepository,
                new DefaultAdExtras(),
                adListenable,
                state,
                eventDispatcher,
                interstitialController
        );
    }

    /**
     * context, attrs and defStyle pass straight to the BannerContainer. sizeWrapper goes to both
     * the controller and the container, so the loaded ad and the view use the same size.
     */
    public final BannerAdObject createBanner(
            Context context,
            AttributeSet attrs,
            int defStyle,
            CoroutineScoped scoped,
            String placement,
            BannerAdSize sizeWrapper,
            AdListenable adListenable
    ) {
        TagLogger logger = new TagLogger("BannerAd", this.logger);
        PlacementAdRepository adRepository = this.adRepository.forPlacement(placement);
        BannerAdState state = new BannerAdState();
        LifecycleEventDispatcher eventDispatcher =
                new LifecycleEventDispatcher(logger, dispatcher, adListenable);
        // Unlike fullscreen ads, banner extras are built on top of globalExtras.
        DefaultIntegrationAdExtras adExtras =
                new DefaultIntegrationAdExtras(globalExtras);
        BannerAdController bannerAdController =
                new BannerAdController(
                        scoped,
                        logger,
                        placement,
                        sizeWrapper,
                        adRepository,
                        dependencies,
                        adConfig,
                        state,
                        eventDispatcher
                );
        // The cast requires adSettings to be a DefaultAdSettings; any other AdSettings
        // implementation makes this throw ClassCastException. Only its debugModeEnabled flag
        // reaches the container.
        BannerContainer container =
                new BannerContainer(
                        context,
                        attrs,
                        defStyle,
                        sizeWrapper,
                        ((DefaultAdSettings) adSettings).debugModeEnabled
                );
        return new MediationBannerAd(
                scoped,
                logger,
                adRepository,
                adExtras,
                adListenable,
                state,
                eventDispatcher,
                bannerAdController,
                container
        );
    }
}
