/*
 * Builds an InterstitialMediationAd from nine collaborators supplied by the caller, so callers can
 * create one with AdCoordinatorFactory(...) call syntax.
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

internal object AdCoordinatorFactory {
    /**
     * Arguments are forwarded positionally in declaration order, so any change to the parameter
     * order of the InterstitialMediationAd constructor must be mirrored here; every call creates a
     * new instance.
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
        ioDispatcher: CoroutineDispatcher,
    ): InterstitialMediationAd = InterstitialMediationAd(
        scope, logger, controller, adExtras, adListenable, stateController, lifecycleDispatcher, pipeline, ioDispatcher,
    )
}
