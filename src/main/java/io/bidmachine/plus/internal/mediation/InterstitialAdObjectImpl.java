/*
 * Builds an interstitial ad on top of AbstractFullscreenAd. Every dependency is passed through
 * unchanged, and the only addition is toInterstitial, the function that narrows a generic
 * AdapterAdObject to its interstitial form. RewardedAdObjectImpl has the same shape, so the two
 * differ only in that narrowing function.
 */
package io.bidmachine.plus.internal.mediation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.bidmachine.plus.AdExtras;
import io.bidmachine.plus.internal.ads.AdListenable;
import io.bidmachine.plus.internal.ads.AdLoader;
import io.bidmachine.plus.internal.ads.InterstitialAdObject;
import io.bidmachine.plus.internal.ads.StateController;
import io.bidmachine.plus.internal.ads.lifecycle.LifecycleEventDispatcher;
import io.bidmachine.plus.internal.coroutines.CoroutineScoped;
import io.bidmachine.plus.log.Logger;
import io.bidmachine.plus.mediation.MediationDestroyable;
import io.bidmachine.plus.mediation.adapter.AdapterAdObject;

import kotlinx.coroutines.CoroutineDispatcher;

public final class InterstitialAdObjectImpl extends AbstractFullscreenAd implements InterstitialAdObject {

    public InterstitialAdObjectImpl(@NonNull CoroutineScoped coroutineScoped,
                                    @NonNull Logger logger,
                                    @NonNull MediationDestroyable mediationDestroyable,
                                    @NonNull AdExtras adExtras,
                                    @NonNull AdListenable adListenable,
                                    @NonNull StateController stateController,
                                    @NonNull LifecycleEventDispatcher lifecycleEventDispatcher,
                                    @NonNull AdLoader adLoader,
                                    @NonNull CoroutineDispatcher ioDispatcher) {
        // The method reference is the only interstitial-specific argument, and the base class
        // receives it together with the same loader, state controller and lifecycle dispatcher
        // that the caller built.
        super(
                coroutineScoped,
                logger,
                mediationDestroyable,
                adExtras,
                adListenable,
                stateController,
                lifecycleEventDispatcher,
                adLoader,
                ioDispatcher,
                InterstitialAdObjectImpl::toInterstitial
        );

    }

    @Nullable
    public static AdapterAdObject.Interstitial toInterstitial(AdapterAdObject adObject) {
        // Returns null instead of throwing when the object is of another kind, such as a rewarded
        // one. A null argument also gives null, since instanceof is false for null.
        if (adObject instanceof AdapterAdObject.Interstitial) {
            return (AdapterAdObject.Interstitial) adObject;
        }
        return null;
    }

}
