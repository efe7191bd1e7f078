/*
 * Wraps a mediation-loaded fullscreen ad as an InterstitialAdObject. All behaviour comes from
 * FullscreenMediationAd, and this class only supplies the function that picks the interstitial
 * form out of an adapter's ad object.
 */
package io.bidmachine.plus.internal.mediation;

import io.bidmachine.plus.AdExtras;
import io.bidmachine.plus.internal.ads.AdListenable;
import io.bidmachine.plus.internal.ads.AdLoader;
import io.bidmachine.plus.internal.ads.InterstitialAdObject;
import io.bidmachine.plus.internal.ads.StateController;
import io.bidmachine.plus.internal.ads.lifecycle.LifecycleEventDispatcher;
import io.bidmachine.plus.internal.coroutines.CoroutineScoped;
import io.bidmachine.plus.log.Logger;
import io.bidmachine.plus.mediation.Controller;
import io.bidmachine.plus.mediation.adapter.AdapterAdObject;

import kotlinx.coroutines.CoroutineDispatcher;

public final class InterstitialMediationAd extends FullscreenMediationAd implements InterstitialAdObject {

    /**
     * Returns the argument cast to AdapterAdObject.Interstitial, or null for any other subtype,
     * such as the rewarded one, and for null input.
     */
    public static final AdapterAdObject.Interstitial asInterstitial(AdapterAdObject it) {
        return it instanceof AdapterAdObject.Interstitial
                ? (AdapterAdObject.Interstitial) it
                : null;
    }

    public InterstitialMediationAd(
            CoroutineScoped scope,
            Logger logger,
            Controller helper,
            AdExtras initExtras,
            AdListenable adListenable,
            StateController stateController,
            LifecycleEventDispatcher lifecycleEventDispatcher,
            AdLoader loader,
            CoroutineDispatcher ioDispatcher
    ) {
        // The last lambda is the narrowing function handed to the base class, and it yields null
        // for adapter objects that are not interstitials.
        super(scope,
                logger,
                helper,
                initExtras,
                adListenable,
                stateController,
                lifecycleEventDispatcher,
                loader,
                ioDispatcher,
                it -> asInterstitial((AdapterAdObject) it));
    }
}
