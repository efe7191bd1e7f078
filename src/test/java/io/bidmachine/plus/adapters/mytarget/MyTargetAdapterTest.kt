/*
 * Tests the myTarget adapter under Robolectric. The adapter is built by reflection, as the engine
 * builds it. Most tests take an ad object from the adapter and pass it through the fill helper,
 * which calls getAuctionParam and then awaitFill. They then drive the SDK classes' static hooks
 * (getLastLoaded, clickShown, dismissShown) and compare the ordered list of event names taken from
 * the ad's adEvent flow. Config parsing, SDK init and the forwarding of privacy consent are
 * checked directly on the adapter.
 */
package io.bidmachine.plus.adapters.mytarget

import android.app.Activity
import android.content.Context
import android.os.Looper
import com.my.target.ads.InterstitialAd
import com.my.target.ads.MyTargetView
import com.my.target.ads.RewardedAd
import com.my.target.common.MyTargetManager
import com.my.target.common.MyTargetPrivacy
import io.bidmachine.plus.BannerAdSize
import io.bidmachine.plus.RevenuePrecision
import io.bidmachine.plus.internal.log.NoOpLogger
import io.bidmachine.plus.log.Logger
import io.bidmachine.plus.mediation.adapter.AdAuctionParamSource
import io.bidmachine.plus.mediation.adapter.Adapter
import io.bidmachine.plus.mediation.adapter.AdapterAdObject
import io.bidmachine.plus.mediation.ads.FilledAd
import io.bidmachine.plus.mediation.auction.models.AdUnit
import io.bidmachine.plus.mediation.stats.models.BidType
import io.bidmachine.plus.regulations.Regulation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MyTargetAdapterTest {

    /**
     * A started Activity. Its application context builds the adapter, and the activity itself is
     * the show target and the banner's host.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    // Made the way the engine makes adapters: by class name with a (Context, Logger) constructor.
    private val adapter = Class.forName("io.bidmachine.plus.adapters.mytarget.MyTargetAdapter")
        .asSubclass(Adapter::class.java)
        .getConstructor(Context::class.java, Logger::class.java)
        .newInstance(activity.applicationContext, NoOpLogger) as MyTargetAdapter
    /**
     * Unconfined runs launch and async blocks at once on the calling thread until their first
     * suspension. So the event collector is subscribed, and awaitFill has started, before fill
     * goes on.
     */
    private val scope = CoroutineScope(Dispatchers.Unconfined)
    private val events = mutableListOf<String>()

    /**
     * Runs every task queued on the main looper, so any load callbacks posted to the main thread
     * are delivered before the fill is read.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * The third argument, 1.5, is read back as unit.pricefloor in source, and fill expects it as
     * the auction price. The extra JSON carries slot_id and the optional bid_id or custom params.
     */
    private fun unit(type: BidType, extra: String) = AdUnit("1", "vkads", 1.5, "uid", type, 1000, extra)

    private fun source(unit: AdUnit, size: BannerAdSize? = null) =
        AdAuctionParamSource(activity, unit.pricefloor, unit, NoOpLogger, size)

    /** Loads [ad] for [unit] as a round does and gives its fill; the ad's events go to [events]. */
    private fun fill(ad: AdapterAdObject, unit: AdUnit, size: BannerAdSize? = null): FilledAd? {
        // The collector starts before any load, so the first Fill or LoadFailed is recorded. It
        // keeps collecting for the rest of the test, so events gathers every ad that fill is
        // given.
        scope.launch { ad.adEvent.collect { events += it.javaClass.simpleName } }
        // getOrThrow makes a failed param build fail the test here. The failure case is checked on
        // its own near the end of failingSlotOrBidGivesNoFillAndRtbUnitNeedsBidId.
        val params = ad.getAuctionParam(source(unit, size)).getOrThrow()
        assertEquals(1.5, params.price)
        // awaitFill suspends until the load answers. idle delivers that answer, and runBlocking
        // then only reads the finished value, which is null when there is no fill.
        val fill = scope.async { ad.awaitFill(params) }
        idle()
        return runBlocking { fill.await() }
    }

    @Test
    fun parsesConfigAndInitsTheSdk() = runBlocking {
        assertEquals("vkads", adapter.demandId.demandId)
        val params = adapter.parseConfigParam("{}")
        // The JSON content is not used here: even an empty object gives the shared
        // MyTargetParameters instance.
        assertSame(MyTargetParameters.instance, params)
        adapter.init(params)
        assertTrue(MyTargetManager.isInitialized())
    }

    @Test
    fun interstitialCpmUnitFillsShowsClicksAndCloses() {
        val ad = adapter.interstitial()
        val filled = fill(ad, unit(BidType.CPM, """{"slot_id":12,"mediation":"bidmachine"}"""))
        // The expected fill has network name vkads, price 1.5 (the unit's floor), a null third
        // field and Exact revenue precision.
        assertEquals(FilledAd("vkads", 1.5, null, RevenuePrecision.Exact), filled)
        val loaded = InterstitialAd.getLastLoaded()
        // A CPM unit has no bid_id, so the loaded ad carries none. The extra's mediation key
        // reaches the ad as a custom param.
        assertNull(loaded.bidId)
        assertEquals("bidmachine", loaded.customParams.getCustomParam("mediation"))

        assertTrue(ad.canShow)
        ad.show(activity)
        // canShow turns false as soon as show is called. The second show below therefore ends in
        // ShowFailed, not a second Shown.
        assertFalse(ad.canShow)
        InterstitialAd.clickShown()
        InterstitialAd.dismissShown()
        ad.show(activity)
        // PaidRevenue follows Shown directly, before the click, and ShowFailed comes only from the
        // repeated show.
        assertEquals(listOf("Fill", "Shown", "PaidRevenue", "Clicked", "Closed", "ShowFailed"), events)
    }

    @Test
    fun rewardedRtbUnitLoadsFromItsBidAndRewardsOnShow() {
        val ad = adapter.rewarded()
        // An RTB unit passes its bid_id to the SDK load, which the next assertion reads back from
        // the last loaded rewarded ad.
        val filled = fill(ad, unit(BidType.RTB, """{"slot_id":7,"bid_id":"bid-1"}"""))
        assertEquals("vkads", filled!!.networkName)
        assertEquals("bid-1", RewardedAd.getLastLoaded().bidId)

        ad.show(activity)
        RewardedAd.dismissShown()
        // Dismissing the shown rewarded ad yields OnReward before Closed.
        assertEquals(listOf("Fill", "Shown", "PaidRevenue", "OnReward", "Closed"), events)
    }

    @Test
    fun failingSlotOrBidGivesNoFillAndRtbUnitNeedsBidId() {
        // Both loads fail, so awaitFill returns null and each ad emits one LoadFailed. Both go to
        // the shared events list.
        assertNull(fill(adapter.interstitial(), unit(BidType.CPM, """{"slot_id":0}""")))
        assertNull(fill(adapter.rewarded(), unit(BidType.RTB, """{"slot_id":7,"bid_id":"fail-1"}""")))
        assertEquals(listOf("LoadFailed", "LoadFailed"), events)
        // An RTB unit without bid_id fails already at getAuctionParam, so nothing is loaded and no
        // event is emitted.
        val noBid = adapter.interstitial().getAuctionParam(source(unit(BidType.RTB, """{"slot_id":7}""")))
        assertTrue(noBid.isFailure)
    }

    @Test
    fun bannerLoadsItsViewAndPaysRevenueOnAttachAndClick() {
        val ad = adapter.banner()
        // BannerAdSize.MREC maps to the SDK's 300x250 size, as the next assertion shows.
        assertEquals("vkads", fill(ad, unit(BidType.CPM, """{"slot_id":3}"""), BannerAdSize.MREC)?.networkName)
        val view = ad.view as MyTargetView
        assertEquals(MyTargetView.AdSize.ADSIZE_300x250, view.adSize)
        activity.setContentView(view)
        view.performClick()
        ad.destroy()
        assertFalse(ad.canShow)
        // A banner emits no Shown event. Attaching the view and clicking it give PaidRevenue and
        // Clicked, and destroy adds no event.
        assertEquals(listOf("Fill", "PaidRevenue", "Clicked"), events)
    }

    @Test
    fun knownGdprAndCcpaReachTheSdk() {
        // In the US privacy string 1YYN, the third character Y means the user opted out of sale.
        // So CCPA consent reaches the SDK as false, while gdprConsent true gives user consent
        // true.
        adapter.updateRegulation(Regulation(usPrivacyString = "1YYN", gdprConsent = true))
        assertEquals(true, MyTargetPrivacy.getUserConsent())
        assertEquals(false, MyTargetPrivacy.getCcpaUserConsent())
    }
}
