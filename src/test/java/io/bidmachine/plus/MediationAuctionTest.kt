/*
 * Tests the mediation integration against MediationServerStub, which serves placement trees of
 * rounds and conditions built with TreeSpec, and against AppLovin MAX session objects that fill ad
 * units. Each test registers placements on the server, initializes an SDK pointed at the stub's
 * endpoint and loads through an Events recorder. The helper load returns the events together with
 * the ad unit id that filled. The cases cover sequential and parallel rounds, no-fill routing,
 * floors, geo gates, loops with stop rules, the fill cache and server errors.
 */
package io.bidmachine.plus

import android.Manifest
import android.location.Address
import android.location.Location
import android.location.LocationManager
import com.applovin.mediation.ads.MaxAdSession
import io.bidmachine.plus.stubs.server.MediationServerStub
import io.bidmachine.plus.stubs.server.TreeSpec
import io.bidmachine.plus.stubs.server.TreeSpec.END
import io.bidmachine.plus.stubs.server.TreeSpec.gate
import io.bidmachine.plus.stubs.server.TreeSpec.output
import io.bidmachine.plus.stubs.server.TreeSpec.parallel
import io.bidmachine.plus.stubs.server.TreeSpec.sequential
import io.bidmachine.plus.stubs.server.TreeSpec.stop
import io.bidmachine.plus.stubs.server.TreeSpec.unit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.Shadows.shadowOf
import android.location.Geocoder
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class MediationAuctionTest {

    /**
     * Each test instance gets its own server; the "max" network's config carries the SDK key the
     * AppLovin adapter needs.
     */
    private val server = MediationServerStub().start().network("max", mapOf("sdk_key" to "max-key"))

    @After
    fun stop() {
        server.stop()
        // priceMargin is static on MaxAdSession and roundsPickTheirFill lowers it, so it is
        // restored after every test.
        MaxAdSession.priceMargin = MaxAdSession.CPM_MARGIN
    }

    /**
     * Ad unit ids such as fail-a, fail-x and fail-loop give no fill in these tests.
     */
    private fun max(adUnitId: String, price: Double) = unit("max", price, mapOf("ad_unit_id" to adUnitId))

    private fun sdk(appKey: String) =
        initialized(appKey, InitializationConfig(IntegrationType.Mediation, endpointUrl = server.endpointUrl)).first

    /**
     * Loads an interstitial of [placement] and gives its listener's events and the AppLovin ad
     * unit that filled it.
     */
    private fun load(sdk: BidMachine, placement: String): Pair<Events, String?> {
        val events = Events()
        InterstitialAd(sdk, placement).apply { listener = events }.load(activity())
        // await matches by prefix, so "load" returns on either "loaded" or "loadFailed". A failed
        // load leaves lastInfo null, and the returned unit id is then null.
        events.await("load")
        return events to events.lastInfo?.extras?.get("ad_unit_id")
    }

    @Test
    fun interstitialFillsShowsAndKeepsTheLastEcpm() {
        server.placement("interstitial", "inter").round(sequential("r1", max("max-a", 2.0)))
        val sdk = sdk("mediation-interstitial")
        val activity = activity()
        val events = Events()
        val ad = InterstitialAd(sdk, "inter").apply { listener = events }
        ad.load(activity)
        assertTrue(events.await("loaded"))
        ad.show(activity)
        assertTrue(events.await("revenue"))
        MaxAdSession.closeShownAd()
        assertTrue(events.await("closed"))

        assertEquals(listOf("loaded", "shown", "revenue", "closed"), events.list)
        val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("bidmachine_mediation_preferences", 0)
        // The stored eCPM is the unit's 2.0 plus MaxAdSession's margin, so only its first three
        // characters are compared.
        assertEquals("2.1", prefs.getString("LastImpressionEcpm_interstitial_KEY", null)?.take(3))
    }

    @Test
    fun rewardedFillsAndRewards() {
        server.placement("rewarded", "rew").round(sequential("r1", max("max-r", 1.0)))
        val sdk = sdk("mediation-rewarded")
        val activity = activity()
        val events = Events()
        val ad = RewardedAd(sdk, "rew").apply { listener = events }
        ad.load(activity)
        assertTrue(events.await("loaded"))
        ad.show(activity)
        assertTrue(events.await("revenue"))
        MaxAdSession.closeShownAd()
        assertTrue(events.await("closed"))
        assertEquals(listOf("loaded", "shown", "revenue", "rewarded", "closed"), events.list)
    }

    @Test
    fun roundsPickTheirFill() {
        val sdk = sdk("mediation-rounds")
        // A sequential round stops at its first fill.
        server.placement("interstitial", "seq").round(sequential("r1", max("fail-a", 3.0), max("max-b", 2.0), max("max-c", 5.0)))
        // fail-a gives no fill and max-b fills at 2.0, so the round stops there even though max-c
        // would pay 5.0.
        assertEquals("max-b", load(sdk, "seq").second)
        // A parallel round takes its best fill.
        server.placement("interstitial", "par").round(parallel("r1", max("max-low", 1.0), max("max-high", 3.0)))
        // Both units fill, and the 3.0 unit beats the 1.0 one.
        assertEquals("max-high", load(sdk, "par").second)
        // A round with no fill routes to the next one.
        server.placement("interstitial", "next")
            .round(sequential("r1", max("fail-x", 2.0)))
            .round(sequential("r2", max("max-y", 1.0)))
            .condition(output("c1", "r1").onNoFill("r2"))
        // Condition c1 watches r1. r1's only unit fails, so onNoFill sends the auction to r2,
        // where max-y fills.
        assertEquals("max-y", load(sdk, "next").second)
        // A fill under the unit's floor is dropped.
        MaxAdSession.priceMargin = -0.5
        server.placement("interstitial", "floor").round(sequential("r1", max("max-cheap", 2.0)))
        assertEquals(listOf("loadFailed 103"), load(sdk, "floor").first.list)
    }

    /** A geocoder that places every location in France. */
    @Implements(Geocoder::class)
    class FranceGeocoder {
        /**
         * Whatever the coordinates, this replaces Geocoder.getFromLocation with a single address
         * whose country code is FR.
         */
        @Implementation
        fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int): List<Address> =
            listOf(Address(Locale.FRANCE).apply { countryCode = "FR" })
    }

    @Test
    @Config(shadows = [FranceGeocoder::class])
    fun gatesAndStopConditionsRoute() {
        // The device is in France by its last known location.
        val app = RuntimeEnvironment.getApplication()
        // The permission and a simulated GPS fix give the SDK a last known location to geocode.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val location = Location(LocationManager.GPS_PROVIDER).apply { latitude = 48.85; longitude = 2.35 }
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(location)
        val sdk = sdk("mediation-routes")
        // A gate takes the first case whose rule matches, else its default case.
        server.placement("interstitial", "gate")
            .round(sequential("de", max("max-de", 1.0)))
            .round(sequential("fr", max("max-fr", 1.0)))
            .round(sequential("other", max("max-other", 1.0)))
            .condition(gate("g", "START").`when`("country", "eq", "DE", "de").`when`("country", "eq", "FR", "fr").otherwise("other"))
        // The DE rule does not match and the FR rule does, so round fr fills.
        assertEquals("max-fr", load(sdk, "gate").second)
        // Registering the same placement again replaces its tree. With no FR case left, the gate
        // falls to its default round.
        server.placement("interstitial", "gate")
            .round(sequential("de", max("max-de", 1.0)))
            .round(sequential("other", max("max-other", 1.0)))
            .condition(gate("g", "START").`when`("country", "eq", "DE", "de").otherwise("other"))
        assertEquals("max-other", load(sdk, "gate").second)
        // A loop ends when its stop condition is met and leaves through on_stop_no_fill.
        server.placement("interstitial", "loop")
            .round(sequential("r1", max("fail-loop", 1.0)))
            .round(sequential("r2", max("max-after", 1.0)))
            .condition(output("c1", "r1").loop(10).stopWhen(false, stop("iteration_count", "gte", 3.0)).onStopNoFill("r2").onNoFill(END))
        // r1 never fills. The stop rule ends the loop once iteration_count reaches 3, before the
        // limit of 10, and on_stop_no_fill leads to r2.
        assertEquals("max-after", load(sdk, "loop").second)
    }

    @Test
    fun aFillLeftByADestroyedAdServesTheNextLoad() {
        // The first ad's fill is destroyed unshown, and the test expects the next load of the same
        // placement to reuse it.
        server.placement("interstitial", "cached").cache(2, 1.0, false).round(sequential("r1", max("max-cached", 1.0)))
        val sdk = sdk("mediation-cache")
        val first = InterstitialAd(sdk, "cached").apply { listener = Events() }
        first.load(activity())
        assertTrue((first.listener as Events).await("loaded"))
        first.destroy()
        // The condition is always false, so the destroy gets 300 ms of main looper time.
        pump(300) { false }

        assertEquals("max-cached", load(sdk, "cached").second)
        // A single request in total means the second load was served from the cache, not by a new
        // auction.
        assertEquals(1, server.requests("mediation/get/interstitial").size)
    }

    @Test
    fun aLowerAuctionFillLeavesTheCachedOneLoaded() {
        // The last cache argument is set here, so the second load below still runs an auction,
        // giving two requests.
        server.placement("interstitial", "forced").cache(2, 1.0, true).round(sequential("r1", max("max-high", 3.0)))
        val sdk = sdk("mediation-forced")
        val first = InterstitialAd(sdk, "forced").apply { listener = Events() }
        first.load(activity())
        assertTrue((first.listener as Events).await("loaded"))
        first.destroy()
        pump(300) { false }

        // The cache's fill is loaded at once; the forced auction's lower fill does not replace it.
        server.placement("interstitial", "forced").cache(2, 1.0, true).round(sequential("r1", max("max-low", 1.0)))
        // The tree now offers only a 1.0 unit, yet the load reports the cached 3.0 fill.
        val (events, unit) = load(sdk, "forced")
        // Waits for the auction's request to arrive, then allows 500 ms for any further event;
        // none is expected.
        assertTrue(pump { server.requests("mediation/get/interstitial").size == 2 })
        pump(500) { events.list.size > 1 }
        assertEquals(listOf("loaded"), events.list)
        assertEquals("max-high", unit)
    }

    @Test
    fun aServerErrorReachesTheListener() {
        val sdk = sdk("mediation-error")
        server.fail("mediation/get/interstitial", 500)
        // An HTTP 500 from the placement endpoint reaches the listener as code 109.
        assertEquals(listOf("loadFailed 109"), load(sdk, "any").first.list)
    }
}
