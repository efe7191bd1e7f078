/*
 * Implements a nine-argument function type whose invocation constructs an
 * InterstitialAdObjectImpl, so callers can hold this constructor as a plain function value and
 * reuse one shared instance.
 */
package io.bidmachine.plus.internal.mediation

import io.bidmachine.plus.AdExtras
import io.bidmachine.plus.internal.ads.AdListenable
import io.bidmachine.plus.internal.ads.AdLoader
import io.bidmachine.plus.internal.ads.StateController
import io.bidmachine.plus.internal.ads.lifecycle.LifecycleEventDispatcher
import io.bidmachine.plus.internal.coroutines.CoroutineScoped
import io.bidmachine.plus.log.Logger
import io.bidmachine.plus.mediation.MediationDestroyable
import kotlinx.coroutines.CoroutineDispatcher

// Builds the ad object from its nine collaborators, passed in constructor order.
internal class MediationAdFactory :
    (
        CoroutineScoped,
        Logger,
        MediationDestroyable,
        AdExtras,
        AdListenable<*>,
        StateController,
        LifecycleEventDispatcher<*>,
        AdLoader,
        CoroutineDispatcher,
    ) -> InterstitialAdObjectImpl {

    /**
     * Arguments are passed positionally, p1 to p9, so the parameter order of the function type
     * must match the constructor's; the result is always an InterstitialAdObjectImpl.
     */
    override fun invoke(
        p1: CoroutineScoped,
        p2: Logger,
        p3: MediationDestroyable,
        p4: AdExtras,
        p5: AdListenable<*>,
        p6: StateController,
        p7: LifecycleEventDispatcher<*>,
        p8: AdLoader,
        p9: CoroutineDispatcher,
    ): InterstitialAdObjectImpl =
        InterstitialAdObjectImpl(
            p1, p2, p3, p4, p5, p6, p7, p8, p9,
        )

    companion object {
        // Shared, stateless instance.
        @JvmField
        val INSTANCE: MediationAdFactory = MediationAdFactory()
    }
}
