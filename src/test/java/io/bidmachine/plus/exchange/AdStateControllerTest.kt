/*
 * Tests how AdStateController joins the state set on it with the flags of the live ad that its
 * lambda returns. The ad field is read again on every access to current, so a test swaps the ad by
 * assigning it. The tests show that Expired from the ad overrides Loading, Loaded and Consumed. A
 * request failure resets to Idle, and an explicit Destroyed stays even while the ad reports
 * expired.
 */
package io.bidmachine.plus.exchange

import io.bidmachine.IAd
import io.bidmachine.models.AuctionResult
import io.bidmachine.plus.AdState
import io.bidmachine.plus.BidMachineError
import io.bidmachine.plus.internal.ads.lifecycle.LifecycleEvent
import org.junit.Assert.assertEquals
import org.junit.Test

class AdStateControllerTest {

    /**
     * Mutable flags let a test describe any mix of loading, loaded and expired without a real ad.
     */
    private class Ad(var loading: Boolean = false, var loaded: Boolean = false, var expired: Boolean = false) : IAd {
        override fun getAuctionResult(): AuctionResult? = null
        override fun isLoading() = loading
        override fun isLoaded() = loaded
        override fun isExpired() = expired
        override fun destroy() = Unit
    }

    private var ad: Ad? = null
    /**
     * The lambda reads the field on each call, so reassigning ad changes what the controller sees
     * without building a new controller.
     */
    private val controller = AdStateController { ad }

    @Test
    fun aRequestFailureResetsToIdle() {
        controller.set(AdState.Consumed)
        // A failed request resets to Idle even from Consumed.
        controller.set(LifecycleEvent.RequestFailed(BidMachineError(103)))
        assertEquals(AdState.Idle, controller.current)
    }

    @Test
    fun liveAdFlagsRefineTheStateExpiredFirst() {
        ad = Ad(loading = true)
        assertEquals(AdState.Loading, controller.current)
        // When both flags are set, loaded wins over loading.
        ad = Ad(loading = true, loaded = true)
        assertEquals(AdState.Loaded, controller.current)
        ad = Ad(loaded = true, expired = true)
        assertEquals(AdState.Expired, controller.current)
        // After current is read, the state flow's value shows the same Expired.
        assertEquals(AdState.Expired, controller.state.value)
    }

    @Test
    fun showingAndConsumedYieldOnlyToExpiryAndDestroyedIsFinal() {
        ad = Ad(loaded = true)
        controller.set(AdState.Showing)
        assertEquals(AdState.Showing, controller.current)
        controller.set(AdState.Consumed)
        assertEquals(AdState.Consumed, controller.current)
        // Expiry of the live ad overrides Consumed.
        ad = Ad(loaded = true, expired = true)
        assertEquals(AdState.Expired, controller.current)
        // Destroyed is reported although the live ad is still expired, so it is not overridden the
        // way Consumed was.
        controller.set(AdState.Destroyed)
        assertEquals(AdState.Destroyed, controller.current)
    }
}
