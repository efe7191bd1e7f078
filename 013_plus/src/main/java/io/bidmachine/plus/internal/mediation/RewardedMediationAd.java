/*
 * Wraps a mediation-loaded fullscreen ad as a RewardedAdObject. All behaviour comes from
 * FullscreenMediationAd, and this class only supplies the function that picks the rewarded form
 * out of an adapter's ad object.
 */
package io.bidmachine.plus.internal.mediation;

import io.bidmachine.plus.AdExtras;
import io.bidmachine.plus.internal.ads.AdListenable;
import io.bidmachine.plus.internal.ads.AdLoader;
import io.bidmachine.plus.internal.ads.RewardedAdObject;
import io.bidmachine.plus.internal.ads.StateController;
import io.bidmachine.plus.internal.ads.lifecycle.LifecycleEventDispatcher;
import io.bidmachine.plus.internal.coroutines.CoroutineScoped;
import io.bidmachine.plus.log.Logger;
import io.bidmachine.plus.mediation.Controller;
import io.bidmachine.plus.mediation.adapter.AdapterAdObject;

import kotlinx.coroutines.CoroutineDispatcher;

public final class RewardedMediationAd extends FullscreenMediationAd implements RewardedAdObject {

    /**
     * Returns the argument cast to AdapterAdObject.Rewarded, or null for any other subtype, such
     * as the interstitial one, and for null input.
     */
    public static final AdapterAdObject.Rewarded asRewarded(AdapterAdObject it) {
        return it instanceof AdapterAdObject.Rewarded
                ? (AdapterAdObject.Rewarded) it
                : null;
    }

    public RewardedMediationAd(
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
        // for adapter objects that are not rewarded ads.
        super(scope,
                logger,
                helper,
                initExtras,
                adListenable,
                stateController,
                lifecycleEventDispatcher,
                loader,
                ioDispatcher,
                it -> asRewarded((AdapterAdObject) it));
    }
}
