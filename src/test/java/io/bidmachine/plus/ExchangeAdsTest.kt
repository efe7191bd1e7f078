/*
 * Drives interstitial, rewarded and banner ads through an SDK initialized for the exchange
 * integration, checking the order of listener events, the AdInfo they carry and what reaches the
 * exchange request. Each test takes a fresh app key and uses an Events recorder as the listener.
 * Callbacks arrive asynchronously, so every check waits on the recorder first. The last test
 * collects the error codes for a load before initialize, a show before load, a second load, a load
 * after destroy and a blank placement.
 */
package io.bidmachine.plus

import android.view.ViewGroup
import io.bidmachine.FullScreenAd
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ExchangeAdsTest {

    private fun exchange(appKey: String) = initialized(appKey, InitializationConfig(IntegrationType.Exchange)).first

    @Test
    fun interstitialLoadsShowsAndCloses() {
        val sdk = exchange("exchange-interstitial")
        // The SDK-wide extra and the per-ad extra below are both expected in the shown request's
        // custom params, as one map.
        sdk.addExtra("sdk_extra", "1")
        val activity = activity()
        val events = Events()
        val ad = InterstitialAd(sdk, "inter").apply { listener = events }
        ad.addExtra("ad_extra", "2")
        ad.load(activity)
        assertTrue(events.await("loaded"))
        assertTrue(ad.isLoaded)
        // Extras are copied from the received AdInfo, so only placement, revenue (1.5 / 1000) and
        // precision are compared.
        assertEquals(AdInfo("inter", 1.5 / 1000, RevenuePrecision.Exact, events.lastInfo!!.extras), events.lastInfo)

        ad.show(activity)
        assertTrue(events.await("shown"))
        val shown = FullScreenAd.getLastShown()
        ad.notifyWin()
        // notifyWin reaches the shown request asynchronously, so the looper is pumped for up to
        // 500 ms until the flag is set.
        pump(500) { shown.request.isMediationWin }
        shown.close()
        assertTrue(events.await("closed"))

        assertEquals(listOf("loaded", "shown", "revenue", "closed"), events.list)
        assertEquals(mapOf("sdk_extra" to "1", "ad_extra" to "2"), shown.request.placementConfig.customParams.params)
        assertTrue(shown.request.isMediationWin)
    }

    @Test
    fun rewardedGivesTheReward() {
        val sdk = exchange("exchange-rewarded")
        val activity = activity()
        val events = Events()
        val ad = RewardedAd(sdk, "rewarded").apply { listener = events }
        ad.load(activity)
        assertTrue(events.await("loaded"))
        ad.show(activity)
        assertTrue(events.await("shown"))
        val shown = FullScreenAd.getLastShown()
        ad.notifyLoss(2.0, "other")
        pump(500) { shown.request.lossNetwork != null }
        shown.close()
        assertTrue(events.await("closed"))
        assertEquals(listOf("loaded", "shown", "revenue", "rewarded", "closed"), events.list)
        assertEquals("other" to 2.0, shown.request.lossNetwork to shown.request.lossPrice)
    }

    @Test
    fun bannerAttachesItsViewAndReportsTheImpression() {
        val sdk = exchange("exchange-banner")
        val activity = activity()
        val events = Events()
        val banner = BannerAd(activity, sdk, "banner", BannerAdSize.MREC).apply { listener = events }
        activity.setContentView(banner)
        banner.load(activity)
        // Once attached, the banner fires loaded, shown and revenue on its own, so waiting for
        // revenue waits for all three.
        assertTrue(events.await("revenue"))
        assertEquals(listOf("loaded", "shown", "revenue"), events.list)
        assertTrue(banner.getChildAt(0) is io.bidmachine.banner.BannerView)
        assertEquals(BannerAdSize.MREC, banner.size)
        banner.destroy()
        // The condition is always false, so this runs the main looper for the full 500 ms and work
        // posted by destroy finishes before size is read again.
        pump(500) { false }
        // A destroyed banner reports the size it was asked for.
        assertEquals(BannerAdSize.MREC, banner.size)
    }

    @Test
    fun theGuardAndAFailingRequestReachTheListener() {
        val activity = activity()
        // Load before initialize.
        val early = Events()
        val notYet = BidMachine.instance(RuntimeEnvironment.getApplication(), "exchange-guard")
        // The SDK is taken from instance() without initialize, and the load is expected to fail
        // with 108.
        InterstitialAd(notYet, "inter").apply { listener = early }.load(activity)
        assertTrue(early.await("loadFailed"))
        assertEquals(listOf("loadFailed 108"), early.list)

        val sdk = exchange("exchange-guard")
        val events = Events()
        val ad = InterstitialAd(sdk, "inter").apply { listener = events }
        // Order matters here. Showing before any fill fails with 104, and the second load fails
        // with 105 before the first one reports loaded.
        ad.show(activity)
        ad.load(activity)
        ad.load(activity)
        assertTrue(events.await("loaded"))
        ad.destroy()
        // A load after destroy fails with 106, which makes the fourth entry the pump waits for.
        ad.load(activity)
        pump(500) { events.list.size == 4 }
        assertEquals(listOf("showFailed 104", "loadFailed 105", "loaded", "loadFailed 106"), events.list)

        // A blank placement is a request the exchange fails.
        val failing = Events()
        InterstitialAd(sdk, "").apply { listener = failing }.load(activity)
        assertTrue(failing.await("loadFailed"))
        assertEquals(listOf("loadFailed 103"), failing.list)
    }
}
