/*
 * Works out the ad state reported to callers: the state held in intent is refined by the expired,
 * loaded and loading flags of the ad that adProvider returns on each read.
 */
package io.bidmachine.plus.exchange

import io.bidmachine.IAd
import io.bidmachine.plus.AdState
import io.bidmachine.plus.internal.ads.StateController

internal class AdStateController(
    private val adProvider: () -> IAd?,
) : StateController() {

    // The requested state is refined by the actual state of the underlying ad.
    val current: AdState get() {
        val state = intent.value
        return when {
            // Destroyed is final and is returned without asking the ad anything.
            state == AdState.Destroyed -> AdState.Destroyed
            // While Showing or Consumed, only expiry overrides the state, so a loaded ad still
            // reports Showing.
            state == AdState.Showing ||
                state == AdState.Consumed -> {
                when {
                    adProvider()?.isExpired == true -> AdState.Expired
                    else -> state
                }
            }
            else -> {
                // The flags are checked in the order expired, loaded, loading, so an ad reporting
                // both expired and loaded gives Expired; a null ad keeps the stored state.
                val ad = adProvider()
                when {
                    ad?.isExpired == true -> AdState.Expired
                    ad?.isLoaded == true -> AdState.Loaded
                    ad?.isLoading == true -> AdState.Loading
                    else -> state
                }
            }
        }
    }

}
