/*
 * Tests real-time-bidding rounds, with MediationServerStub answering bids for "vkads" (filled
 * through myTarget) and "max". The helper load initializes a mediation SDK with an optional config
 * change and waits until the interstitial either loads or fails. The tests check which adapter
 * sends a bid token and wins, the revenue and eCPM reported, the round timeout, and that SDK
 * regulations reach myTarget in a CPM round.
 */
package io.bidmachine.plus

import com.my.target.ads.InterstitialAd as MyTargetInterstitial
import com.my.target.common.MyTargetManager
import com.my.target.common.MyTargetPrivacy
import io.bidmachine.plus.stubs.server.MediationServerStub
import io.bidmachine.plus.stubs.server.TreeSpec.rtb
import io.bidmachine.plus.stubs.server.TreeSpec.sequential
import io.bidmachine.plus.stubs.server.TreeSpec.unit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class RtbRoundTest {

    /**
     * Both networks have a bid ready, and max's 9.0 is the higher one.
     */
    private val server = MediationServerStub().start()
        .network("max", mapOf("sdk_key" to "max-key"))
        .network("vkads", emptyMap())
        .bid("vkads", 2.5, mapOf("slot_id" to 42))
        .bid("max", 9.0, mapOf("ad_unit_id" to "max-rtb"))

    @After
    fun stop() = server.stop()

    /**
     * configure defaults to identity, so a test only states the change it needs, e.g.
     * copy(testModeEnabled = true).
     */
    private fun load(appKey: String, placement: String, configure: InitializationConfig.() -> InitializationConfig = { this }): Pair<InterstitialAd, Events> {
        val sdk = initialized(appKey, InitializationConfig(IntegrationType.Mediation, endpointUrl = server.endpointUrl).configure()).first
        val events = Events()
        val ad = InterstitialAd(sdk, placement).apply { listener = events }
        ad.load(activity())
        events.await("load")
        return ad to events
    }

    @Test
    fun anRtbRoundBidsWithTokensAndFillsThroughMyTarget() {
        server.placement("interstitial", "rtb").round(rtb("r1", "vkads", "max"))
        val (ad, events) = load("rtb-fill", "rtb") { copy(testModeEnabled = true) }

        // vkads wins at 2.5 despite max's 9.0 bid, and the revenue is that bid divided by 1000.
        assertEquals(listOf("loaded"), events.list)
        assertEquals("vkads", events.lastInfo?.extras?.get("networkName"))
        assertEquals(2.5 / 1000, events.lastInfo!!.revenue, 1e-9)
        // Only the bidding adapter sent a token, so only it got a bid.
        val demands = server.lastRequest("mediation/rtb/interstitial").body.getJSONObject("demands")
        assertTrue(demands.getJSONObject("vkads").getString("token").isNotBlank())
        assertFalse(demands.getJSONObject("max").has("token"))
        // myTarget loaded the ad with a bid id, and the SDK's test mode switched on myTarget's
        // debug mode.
        assertTrue(MyTargetInterstitial.getLastLoaded().bidId.isNotBlank())
        assertTrue(MyTargetManager.isDebugMode())

        // The display pays the bid's revenue, and its eCPM is kept as the last one.
        ad.show(activity())
        assertTrue(events.await("revenue"))
        MyTargetInterstitial.dismissShown()
        assertTrue(events.await("closed"))
        assertEquals(listOf("loaded", "shown", "revenue", "closed"), events.list)
        val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("bidmachine_mediation_preferences", 0)
        // The stored eCPM is the bid itself and is compared as the whole string.
        assertEquals("2.5", prefs.getString("LastImpressionEcpm_interstitial_KEY", null))
    }

    @Test
    fun aRoundTimeoutEndsWithNoFill() {
        // A 1 ms round timeout is expected to end before any bid is used, so the load fails with
        // 103.
        server.placement("interstitial", "slow").round(rtb("r1", "vkads").timeoutMs(1))
        assertEquals(listOf("loadFailed 103"), load("rtb-timeout", "slow").second.list)
    }

    @Test
    fun myTargetServesCpmRoundsWithTheSdkRegulations() {
        server.placement("interstitial", "cpm").round(sequential("r1", unit("vkads", 1.2, mapOf("slot_id" to 7))))
        val sdk = initialized("rtb-cpm", InitializationConfig(IntegrationType.Mediation, endpointUrl = server.endpointUrl)).first
        // COPPA is set after initialize, so the 300 ms pump lets it reach the adapters before the
        // load.
        sdk.regulations.setCoppa(true)
        pump(300) { false }
        val events = Events()
        InterstitialAd(sdk, "cpm").apply { listener = events }.load(activity())
        assertTrue(events.await("loaded"))
        // The SDK's COPPA flag appears as myTarget's user age restriction.
        assertEquals(true, MyTargetPrivacy.getUserAgeRestricted())
    }
}
