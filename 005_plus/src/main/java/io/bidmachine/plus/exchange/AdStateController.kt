/*
 * Reports an ad's state by combining the intended state held by StateController with the live
 * flags of the ad from the provider. Destroyed is final. Showing and Consumed give way only to
 * expiry. Any other state is replaced by Expired, Loaded or Loading, in that order of priority.
 */
package io.bidmachine.plus.exchange

import io.bidmachine.IAd
import io.bidmachine.plus.AdState
import io.bidmachine.plus.internal.ads.StateController
import io.bidmachine.plus.internal.ads.lifecycle.LifecycleEvent

private typealias AdProvider = () -> IAd?

internal class AdStateController(
    private val adProvider: AdProvider,
) : StateController() {

    override fun getCurrent(): AdState {
        val state = intent.value
        if (state == AdState.Destroyed) return state
        if (state == AdState.Showing || state == AdState.Consumed) {
            // While showing or consumed, only an expired ad overrides the intended state
            val ad = adProvider()
            if (ad != null) {
                return if (ad.isExpired) AdState.Expired else state
            }
        } else {
            val ad = adProvider()
            return when {
                ad == null -> state
                ad.isExpired -> AdState.Expired
                ad.isLoaded -> AdState.Loaded
                ad.isLoading -> AdState.Loading
                else -> state
            }

        }
        return state
    }

    // A failed request drops back to Idle instead of going through the base event handling.
    override fun set(event: LifecycleEvent) = when (event) {
        is LifecycleEvent.RequestFailed -> set(AdState.Idle)
        else -> super.set(event)
    }

}
