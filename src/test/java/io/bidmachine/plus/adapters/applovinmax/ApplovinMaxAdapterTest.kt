/*
 * Tests ApplovinMaxAdapter directly against the AppLovin SDK classes: config parsing, SDK
 * initialization, filling interstitial, rewarded and banner ads, and passing regulations and
 * logging on. The helper fill subscribes to an ad's event flow, builds auction params from an
 * AdAuctionParamSource, starts awaitFill and idles the main looper before awaiting. This records
 * events in the order the adapter emits them, and eventNames reduces them to class names so the
 * order can be compared.
 */
package io.bidmachine.plus.adapters.applovinmax

import android.app.Activity
import android.os.Looper
import com.applovin.mediation.ads.MaxAdSession
import com.applovin.sdk.AppLovinPrivacySettings
import com.applovin.sdk.AppLovinSdk
import io.bidmachine.plus.BannerAdSize
import io.bidmachine.plus.BidMachineError
import io.bidmachine.plus.RevenuePrecision
import io.bidmachine.plus.Reward
import io.bidmachine.plus.internal.log.NoOpLogger
import io.bidmachine.plus.mediation.adapter.AdAuctionParamSource
import io.bidmachine.plus.mediation.adapter.AdapterAdObject
import io.bidmachine.plus.mediation.adapter.AdapterEvent
import io.bidmachine.plus.mediation.ads.FilledAd
import io.bidmachine.plus.mediation.auction.models.AdUnit
import io.bidmachine.plus.mediation.stats.models.BidType
import io.bidmachine.plus.regulations.Gdpr
import io.bidmachine.plus.regulations.Regulation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ApplovinMaxAdapterTest {

    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val adapter = ApplovinMaxAdapter(activity, NoOpLogger)
    /**
     * Unconfined starts coroutines at once on the test thread, so the event collector is
     * subscribed before any load begins. The scope is cancelled after each test.
     */
    private val scope = CoroutineScope(Dispatchers.Unconfined)
    private val events = mutableListOf<AdapterEvent>()
    private val eventNames get() = events.map { it::class.simpleName }

    @After
    fun tearDown() = scope.cancel()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun source(adUnitId: String?, size: BannerAdSize? = null): AdAuctionParamSource {
        // A CPM unit of network "max" whose price doubles as the source's floor. A null id leaves
        // the unit with no config JSON.
        val unit = AdUnit("unit", "max", 2.5, "uid", BidType.CPM, 1000, adUnitId?.let { """{"ad_unit_id":"$it"}""" })
        return AdAuctionParamSource(activity, unit.pricefloor, unit, NoOpLogger, size)
    }

    /** Builds the params from the source, then loads through the fill waiter, recording all events. */
    private fun fill(ad: AdapterAdObject, source: AdAuctionParamSource): FilledAd? {
        scope.launch { ad.adEvent.collect { events += it } }
        // getOrThrow fails the test at once if the params cannot be built.
        val params = ad.getAuctionParam(source).getOrThrow()
        val fill = scope.async { ad.awaitFill(params) }
        // The main looper is run before the await so the fill can complete; runBlocking then
        // collects the result.
        idle()
        return runBlocking { fill.await() }
    }

    @Test
    fun parsesConfigWithRequiredSdkKey() {
        assertEquals(
            ApplovinMaxParameters("key", listOf("a", "b"), "x"),
            adapter.parseConfigParam("""{"sdk_key":"key","ad_unit_ids":["a","b"],"disable_b2b_ad_unit_ids":"x"}""")
        )
        // ad_unit_ids is also accepted as a string holding a JSON array.
        assertEquals(listOf("a", "b"), adapter.parseConfigParam("""{"sdk_key":"key","ad_unit_ids":"[\"a\", \"b\"]"}""").adUnitIds)
        // Parsing without sdk_key throws IllegalArgumentException.
        assertThrows(IllegalArgumentException::class.java) { adapter.parseConfigParam("""{"ad_unit_ids":["a"]}""") }
    }

    @Test
    fun initStartsSdkWithKeyAdUnitsAndB2bParameter() {
        runBlocking { adapter.init(ApplovinMaxParameters("key", listOf("a"), "b2b")) }
        idle()
        val sdk = AppLovinSdk.getInstance(activity)
        val config = sdk.initializationConfiguration
        assertEquals(listOf("key", "max", listOf("a")), listOf(config.sdkKey, config.mediationProvider, config.adUnitIds))
        // The b2b value reaches the SDK's extra parameters under disable_b2b_ad_unit_ids.
        assertEquals("b2b", sdk.settings.extraParameters["disable_b2b_ad_unit_ids"])
        assertTrue(sdk.isInitialized)
    }

    @Test
    fun interstitialFillsAboveFloorAndShows() {
        val ad = adapter.interstitial()
        val filled = fill(ad, source("inter-1"))!!
        assertEquals(listOf("max", RevenuePrecision.Exact), listOf(filled.networkName, filled.precision))
        // The eCPM is the 2.5 unit price plus MaxAdSession's margin, which puts it above the
        // floor.
        assertEquals(2.5 + MaxAdSession.CPM_MARGIN, filled.ecpm!!, 1e-9)
        assertEquals("inter-1", filled.extras["ad_unit_id"])
        assertTrue(ad.canShow)

        ad.show(activity)
        idle()
        // Closing the shown ad adds Closed after Shown and PaidRevenue.
        MaxAdSession.closeShownAd()
        assertEquals(listOf("Fill", "Shown", "PaidRevenue", "Closed"), eventNames)
    }

    @Test
    fun failingAdUnitGivesNoFillAndCannotShow() {
        // A source with no ad_unit_id fails while building params, before any load.
        assertTrue(adapter.interstitial().getAuctionParam(source(null)).isFailure)
        val ad = adapter.interstitial()
        // fail-1 gives no fill, and the show that follows emits ShowFailed carrying a
        // BidMachineError with code 104.
        assertNull(fill(ad, source("fail-1")))
        ad.show(activity)
        assertEquals(listOf("NoFill", "ShowFailed"), eventNames)
        assertEquals(104, ((events[1] as AdapterEvent.ShowFailed).cause as BidMachineError).code)
    }

    @Test
    fun rewardedGrantsRewardOnClose() {
        val ad = adapter.rewarded()
        assertNotNull(fill(ad, source("rewarded-1")))
        ad.show(activity)
        idle()
        MaxAdSession.closeShownAd()
        // Exactly one OnReward is emitted, on close, carrying Reward("reward", 1).
        assertEquals(Reward("reward", 1), events.filterIsInstance<AdapterEvent.OnReward>().single().reward)
    }

    @Test
    fun bannerFillsAndShowsOnceAttached() {
        val ad = adapter.banner()
        assertNotNull(fill(ad, source("banner-1", BannerAdSize.MREC)))
        // Shown and PaidRevenue arrive only after the banner view is attached and the looper runs.
        activity.setContentView(ad.view)
        idle()
        assertEquals(listOf("Fill", "Shown", "PaidRevenue"), eventNames)
    }

    @Test
    fun regulationAndLoggingReachSdk() {
        // GDPR applying with consent is expected to set AppLovin's user consent, and the US
        // privacy string to set do-not-sell.
        adapter.updateRegulation(Regulation(gdpr = Gdpr.Applies, gdprConsent = true, usPrivacyString = "1YYN"))
        adapter.setLoggingEnabled(true)
        assertEquals(true, AppLovinPrivacySettings.hasUserConsent())
        assertEquals(true, AppLovinPrivacySettings.isDoNotSell())
        assertTrue(AppLovinSdk.getInstance(activity).settings.isVerboseLoggingEnabled)
    }
}
