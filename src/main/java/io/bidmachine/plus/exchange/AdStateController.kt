/*
 * Derives the public ad state by combining the intended state with what the current ad reports,
 * and maps a failed request back to Idle.
 */
package io.bidmachine.plus.exchange

import io.bidmachine.IAd
import io.bidmachine.plus.AdState
import io.bidmachine.plus.internal.ads.StateController
import io.bidmachine.plus.internal.ads.lifecycle.LifecycleEvent

internal class AdStateController(
    private val adProvider: () -> IAd?,
) : StateController() {

    /**
     * Destroyed always wins. Showing or Consumed change only to Expired, and only when the ad
     * reports expiry. Otherwise the ad's expired, loaded and loading flags are checked in that
     * order, and the intended state is returned when there is no ad or no flag is set. For
     * example, an intent of Loading with an ad that reports loaded gives Loaded.
     */
    override val current: AdState get() {
        val state = intent.value
        if (state == AdState.Destroyed) {
            return AdState.Destroyed
        }
        if (state == AdState.Showing || state == AdState.Consumed) {
            return adProvider()
                ?.isExpired()
                ?.let { isExpired ->
                    if (isExpired) AdState.Expired else state
                } ?: state
        }
        return adProvider()?.let { ad ->
            when {
                ad.isExpired() -> AdState.Expired
                ad.isLoaded() -> AdState.Loaded
                ad.isLoading() -> AdState.Loading
                else -> null
            }
        } ?: state
    }

    override fun set(event: LifecycleEvent) {
        // A failed request sets the state to Idle instead of passing the event to the base
        // handling.
        if (event is LifecycleEvent.RequestFailed) {
            set(AdState.Idle)
        } else {
            super.set(event)
        }
    }

}
