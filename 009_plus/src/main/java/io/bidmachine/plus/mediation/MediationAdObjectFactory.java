/*
 * Builds the mediation-backed ad objects for each format. Every object receives the same coroutine
 * context and the same global extras. Interstitial and rewarded calls return facades, and banner
 * calls return a MediationBannerAd. Each create method accepts an integration type but does not
 * pass it on, so every integration type gets identical objects.
 */
package io.bidmachine.plus.mediation;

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

public final class MediationAdObjectFactory extends AdObjectFactory {

    public final CoroutineContext coroutineContext;
    /**
     * Handed to each ad created here; MediationBannerAd wraps it in its own per-ad extras object.
     */
    public final ObservableAdExtras globalExtras;

    public MediationAdObjectFactory(CoroutineContext context, ObservableAdExtras globalExtras) {
        this.coroutineContext = context;
        this.globalExtras = globalExtras;
    }

    public CoroutineContext getCoroutineContext() {
        return coroutineContext;
    }

    /**
     * Returns the same object typed as a plain AdExtras.
     */
    public AdExtras getGlobalExtras() {
        return globalExtras;
    }

    // =========================================================================
    // region AdObjectFactory

    public InterstitialAdObject createInterstitial(IntegrationType integrationType, String adUnitId, AdListenable listener) {
        return new InterstitialAdFacade(coroutineContext, adUnitId, globalExtras, listener);
    }

    public RewardedAdObject createRewarded(IntegrationType integrationType, String adUnitId, AdListenable listener) {
        return new RewardedAdFacade(coroutineContext, adUnitId, globalExtras, listener);
    }

    /**
     * The context argument is not passed on. Only attributeSet, defStyleAttr, adUnitId, size, the
     * shared coroutine context, the global extras and the listener reach MediationBannerAd.
     */
    public BannerAdObject createBanner(Context context,
                                       AttributeSet attributeSet,
                                       int defStyleAttr,
                                       IntegrationType integrationType,
                                       String adUnitId,
                                       BannerAdSize size,
                                       AdListenable listener) {
        return new MediationBannerAd(attributeSet, defStyleAttr, coroutineContext, adUnitId, size, globalExtras, listener);
    }

    // endregion

}
