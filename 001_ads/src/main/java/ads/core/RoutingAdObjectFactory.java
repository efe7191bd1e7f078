/*
 * Creates interstitial, rewarded and banner ad objects by handing each request to another
 * AdObjectFactory chosen at call time. Each create method invokes factorySelector with the
 * request's IntegrationType, casts the result to AdObjectFactory and forwards every argument
 * unchanged. The coroutine context and global extras are only stored and exposed through getters;
 * no creation method here reads them.
 */
package ads.core;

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
import io.bidmachine.plus.internal.extras.ObservableAdExtras;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function1;

/**
 * Delegates ad object creation to the factory selected for the requested integration type.
 */
public final class RoutingAdObjectFactory extends AdObjectFactory {
    public final CoroutineContext coroutineContext;
    public final AdExtras globalExtras;
    /**
     * Invoked anew on every create call, with no caching. It must return an AdObjectFactory for
     * each IntegrationType it receives: any other type fails the cast, and a null result fails the
     * method call. Returning this router would make the call recurse without end.
     */
    public final Function1 factorySelector;

    public RoutingAdObjectFactory(
            CoroutineContext coroutineContext,
            ObservableAdExtras globalExtras,
            Function1 factorySelector
    ) {
        this.coroutineContext = coroutineContext;
        this.globalExtras = globalExtras;
        this.factorySelector = factorySelector;
    }

    public final CoroutineContext getCoroutineContext() {
        return coroutineContext;
    }

    public final AdExtras getGlobalExtras() {
        return globalExtras;
    }

    @Override
    public final InterstitialAdObject createInterstitial(
            IntegrationType integrationType,
            String placementId,
            AdListenable listener
    ) {
        // For example, an Exchange request calls factorySelector.invoke(Exchange), and the chosen
        // factory still receives Exchange as its own argument.
        return ((AdObjectFactory) factorySelector.invoke(integrationType)).createInterstitial(integrationType, placementId, listener);
    }

    @Override
    public final RewardedAdObject createRewarded(
            IntegrationType integrationType,
            String placementId,
            AdListenable listener
    ) {
        return ((AdObjectFactory) factorySelector.invoke(integrationType)).createRewarded(integrationType, placementId, listener);
    }

    @Override
    public final BannerAdObject createBanner(
            Context context,
            AttributeSet attrs,
            int defStyleAttr,
            IntegrationType integrationType,
            String placementId,
            BannerAdSize size,
            AdListenable listener
    ) {
        // The Android view arguments (context, attrs, defStyleAttr) pass through untouched, so the
        // chosen factory alone builds the banner view.
        return ((AdObjectFactory) factorySelector.invoke(integrationType)).createBanner(context, attrs, defStyleAttr, integrationType, placementId, size, listener);
    }
}
