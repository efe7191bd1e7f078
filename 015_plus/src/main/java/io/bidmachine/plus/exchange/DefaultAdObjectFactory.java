package io.bidmachine.plus.exchange;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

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
import io.bidmachine.plus.internal.extras.DefaultIntegrationAdExtras;
import io.bidmachine.plus.internal.extras.ObservableAdExtras;
import io.bidmachine.plus.log.Logger;

import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.CoroutineDispatcher;

/**
 * Factory producing exchange-backed ad units; every unit shares the parent coroutine context,
 * logger, global extras and coroutine dispatcher given here.
 */
public final class DefaultAdObjectFactory extends AdObjectFactory {

    public final CoroutineContext coroutineContext;
    public final Logger logger;
    /**
     * Kept as plain AdExtras though the constructor takes ObservableAdExtras; units wrap it, so
     * later global changes reach units already created.
     */
    public final AdExtras extras;
    public final CoroutineDispatcher dispatcher;

    /**
     * @param coroutineContext родительский контекст для создаваемых рекламных атомарных единиц.
     * @param logger           системный логгер.
     * @param extras           источник дополнительных параметров.
     * @param dispatcher       место обработки корутин.
     */
    public DefaultAdObjectFactory(
            @NonNull CoroutineContext coroutineContext,
            @NonNull Logger logger,
            @NonNull ObservableAdExtras extras,
            @NonNull CoroutineDispatcher dispatcher
    ) {
        this.coroutineContext = coroutineContext;
        this.logger = logger;
        this.extras = extras;
        this.dispatcher = dispatcher;
    }

    /**
     * @return родительский контекст для создаваемых рекламных атомарных единиц.
     */
    @NonNull
    @Override
    public CoroutineContext getCoroutineContext() {
        return coroutineContext;
    }

    /**
     * @return глобальные параметры для всех рекламных объектов созданных данной фабрикой.
     */
    @NonNull
    @Override
    public AdExtras getGlobalExtras() {
        // Same instance for every unit, so extras added here apply to all units of this factory.
        return extras;
    }

    /**
     * Создание рекламного атомарного объекта полноэкранных типов.
     *
     * @param integration  с каким интеграционным типом должен работать создаваемый рекламный юнит
     * @param placementId  идентификатор рекламного плейсмента, для которого создается рекламный
     *                     юнит.
     * @param listenable   слушатель рекламных событий.
     * @return рекламный объект.
     */
    @NonNull
    @Override
    public InterstitialAdObject createInterstitial(@NonNull IntegrationType integration,
                                                   @Nullable String placementId,
                                                   @Nullable AdListenable listenable
    ) {
        // The integration type is not used; every integration gets the same exchange interstitial.
        // Each unit gets its own lifecycle dispatcher tied to its listener.
        return new ExchangeInterstitialAd(coroutineContext,
                placementId,
                extras,
                new LifecycleEventDispatcher(
                        logger,
                        dispatcher,
                        listenable
                ),
                dispatcher,
                listenable
        );
    }

    /**
     * Создание рекламного атомарного объекта полноэкранных типов.
     *
     * @param integration  с каким интеграционным типом должен работать создаваемый рекламный юнит
     * @param placementId  идентификатор рекламного плейсмента, для которого создается рекламный
     *                     юнит.
     * @param listenable   слушатель рекламных событий.
     * @return рекламный объект.
     */
    @NonNull
    @Override
    public RewardedAdObject createRewarded(@NonNull IntegrationType integration,
                                           @Nullable String placementId,
                                           @Nullable AdListenable listenable
    ) {
        // The integration type is not used here either; each rewarded unit gets a fresh lifecycle
        // dispatcher bound to its listener.
        return new ExchangeRewardedAd(coroutineContext,
                placementId,
                extras,
                new LifecycleEventDispatcher(
                        logger,
                        dispatcher,
                        listenable
                ),
                dispatcher,
                listenable
        );
    }

    /**
     * Создание рекламного атомарного объекта для баннеров.
     *
     * @param context      контекст приложения.
     * @param attrs        вспомогательные параметры для построения view в xml.
     * @param defStyleAttr стилизация для View.
     * @param integration  с каким интеграционным типом должен работать создаваемый рекламный юнит.
     * @param placementId  идентификатор рекламного плейсмента, для которого создается рекламный
     *                     юнит.
     * @param size         размер баннера, который необходимо инкапсулировать в рекламном юните.
     * @param listenable   слушатель рекламных событий.
     * @return рекламный объект.
     */
    @NonNull
    @Override
    public BannerAdObject createBanner(@NonNull Context context,
                                       @Nullable AttributeSet attrs,
                                       @AttrRes int defStyleAttr,
                                       @NonNull IntegrationType integration,
                                       @Nullable String placementId,
                                       @NonNull BannerAdSize size,
                                       @Nullable AdListenable listenable
    ) {
        // Context and integration type are not passed on. Unlike the fullscreen units, the banner
        // receives its scope and per-unit extras already built, each a new instance per call so
        // units never share scope or extras.
        return new ExchangeBannerAd(attrs,
                defStyleAttr,
                placementId,
                size,
                new LifecycleEventDispatcher(
                        logger,
                        dispatcher,
                        listenable
                ),
                new DefaultCoroutineScoped(coroutineContext),
                new DefaultIntegrationAdExtras(extras),
                listenable
        );
    }

}
