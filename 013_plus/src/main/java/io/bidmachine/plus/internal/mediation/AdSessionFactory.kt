/*
 * Builds a RewardedMediationAd from the nine collaborators the caller supplies, so callers can
 * write AdSessionFactory(...) like a constructor.
 */
package io.bidmachine.plus.internal.mediation

import io.bidmachine.plus.AdExtras
import io.bidmachine.plus.internal.ads.AdListenable
import io.bidmachine.plus.internal.ads.AdLoader
import io.bidmachine.plus.internal.ads.StateController
import io.bidmachine.plus.internal.ads.lifecycle.LifecycleEventDispatcher
import io.bidmachine.plus.internal.coroutines.CoroutineScoped
import io.bidmachine.plus.log.Logger
import io.bidmachine.plus.mediation.AdController
import kotlinx.coroutines.CoroutineDispatcher

internal object AdSessionFactory {
    /**
     * Arguments pass through positionally in declared order, so a parameter reorder in
     * RewardedMediationAd must be matched here; each call yields a new instance.
     */
    operator fun invoke(
        scope: CoroutineScoped,
        logger: Logger,
        controller: AdController,
        adExtras: AdExtras,
        adListenable: AdListenable,
        stateController: StateController,
        lifecycleDispatcher: LifecycleEventDispatcher,
        pipeline: AdLoader,
        ioDispatcher: CoroutineDispatcher
    ): RewardedMediationAd = RewardedMediationAd(
        scope,
        logger,
        controller,
        adExtras,
        adListenable,
        stateController,
        lifecycleDispatcher,
        pipeline,
        ioDispatcher
    )
}
