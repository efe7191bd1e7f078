/*
 * Builds a rewarded ad on top of AbstractFullscreenAd. Every dependency is passed through
 * unchanged, and toRewarded is added as the function that narrows a generic AdapterAdObject to its
 * rewarded form. MediationAdObjectFactory.createRewarded constructs this class directly, with a
 * fresh scope, state controller and loader for each ad.
 */
package io.bidmachine.plus.internal.mediation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.bidmachine.plus.AdExtras;
import io.bidmachine.plus.internal.ads.AdListenable;
import io.bidmachine.plus.internal.ads.AdLoader;
import io.bidmachine.plus.internal.ads.RewardedAdObject;
import io.bidmachine.plus.internal.ads.StateController;
import io.bidmachine.plus.internal.ads.lifecycle.LifecycleEventDispatcher;
import io.bidmachine.plus.internal.coroutines.CoroutineScoped;
import io.bidmachine.plus.log.Logger;
import io.bidmachine.plus.mediation.MediationDestroyable;
import io.bidmachine.plus.mediation.adapter.AdapterAdObject;

import kotlinx.coroutines.CoroutineDispatcher;

public final class RewardedAdObjectImpl extends AbstractFullscreenAd implements RewardedAdObject {

    public RewardedAdObjectImpl(@NonNull CoroutineScoped coroutineScoped,
                                @NonNull Logger logger,
                                @NonNull MediationDestroyable mediationDestroyable,
                                @NonNull AdExtras adExtras,
                                @NonNull AdListenable adListenable,
                                @NonNull StateController stateController,
                                @NonNull LifecycleEventDispatcher lifecycleEventDispatcher,
                                @NonNull AdLoader adLoader,
                                @NonNull CoroutineDispatcher ioDispatcher) {
        // The method reference is the only rewarded-specific argument, and it is the counterpart
        // of toInterstitial in InterstitialAdObjectImpl.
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
                RewardedAdObjectImpl::toRewarded
        );

    }

    @Nullable
    public static AdapterAdObject.Rewarded toRewarded(AdapterAdObject adObject) {
        // Returns null instead of throwing when the object is of another kind, such as an
        // interstitial one. A null argument also gives null, since instanceof is false for null.
        if (adObject instanceof AdapterAdObject.Rewarded) {
            return (AdapterAdObject.Rewarded) adObject;
        }
        return null;
    }

}
