/*
 * Builds the interstitial, rewarded and banner ad objects from the context, logger, dispatcher and
 * config it holds. Each create call wraps the caller's listenable in a new
 * LifecycleEventDispatcher, so each ad object gets its own dispatcher while sharing the factory's
 * logger and coroutine dispatcher. Interstitial and rewarded objects get the stored context. A
 * banner gets the view context passed with its attributes, plus the stored config through a
 * BannerFlowAd.
 */
package io.bidmachine.plus.exchange;

import android.content.Context;
import android.util.AttributeSet;

import io.bidmachine.plus.BannerAdSize;
import io.bidmachine.plus.internal.ads.AdListenable;
import io.bidmachine.plus.internal.ads.AdObjectFactory;
import io.bidmachine.plus.internal.ads.BannerAdObject;
import io.bidmachine.plus.internal.ads.InterstitialAdObject;
import io.bidmachine.plus.internal.ads.RewardedAdObject;
import io.bidmachine.plus.internal.ads.lifecycle.LifecycleEventDispatcher;
import io.bidmachine.plus.internal.coroutines.CoroutineScoped;
import io.bidmachine.plus.log.Logger;

import kotlinx.coroutines.CoroutineDispatcher;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class AdObjectFactoryImpl extends AdObjectFactory {

    public final Context context;
    public final Logger logger;
    public final CoroutineDispatcher dispatcher;
    /**
     * Of the shown create methods, only createBanner passes this on; the fullscreen objects are
     * built without it.
     */
    public final AdConfig config;

    public AdObjectFactoryImpl(
            @NotNull Context context,
            @NotNull Logger logger,
            @NotNull CoroutineDispatcher dispatcher,
            @NotNull AdConfig config
    ) {
        this.context = context;
        this.logger = logger;
        this.dispatcher = dispatcher;
        this.config = config;
    }

    @NotNull
    @Override
    public InterstitialAdObject createInterstitial(
            @NotNull CoroutineScoped coroutineScoped,
            @NotNull String placement,
            @NotNull AdListenable listenable
    ) {
        // The same coroutine dispatcher goes both into the lifecycle dispatcher and into the ad
        // object, and the listenable is handed to both.
        return new InterstitialAdImpl(
                context,
                coroutineScoped,
                placement,
                new LifecycleEventDispatcher(logger, dispatcher, listenable),
                dispatcher,
                listenable
        );
    }

    @NotNull
    @Override
    public RewardedAdObject createRewarded(
            @NotNull CoroutineScoped coroutineScoped,
            @NotNull String placement,
            @NotNull AdListenable listenable
    ) {
        return new RewardedAdImpl(
                context,
                coroutineScoped,
                placement,
                new LifecycleEventDispatcher(logger, dispatcher, listenable),
                dispatcher,
                listenable
        );
    }

    @NotNull
    @Override
    public BannerAdObject createBanner(
            @NotNull Context context,
            @Nullable AttributeSet attributeSet,
            int defStyleAttr,
            @NotNull CoroutineScoped coroutineScoped,
            @NotNull String placement,
            @NotNull BannerAdSize size,
            @NotNull AdListenable listenable
    ) {
        // The context parameter shadows the field, so the banner is built with the caller's
        // context, not the factory's. BannerAd gets the lifecycle dispatcher and a BannerFlowAd
        // that keeps the view construction arguments.
        return new BannerAd(
                new LifecycleEventDispatcher(logger, dispatcher, listenable),
                coroutineScoped,
                listenable,
                new BannerFlowAd(context, attributeSet, defStyleAttr, placement, size, config)
        );
    }
}
