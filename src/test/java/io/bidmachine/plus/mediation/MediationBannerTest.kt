/*
 * End-to-end tests of BannerAd against a local mediation server stub. Each test sets up the stub's
 * network and placement, then builds a BidMachine instance under a unique name and waits for it to
 * initialize. It loads a banner and pumps the main looper against real time until a condition
 * holds. A listener records loads, failures and impressions in order. The tests check that the
 * impression waits until enough of the banner is visible, and that a better fill loaded by another
 * banner for the same placement replaces the view of the banner already shown.
 */
package io.bidmachine.plus.mediation

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import com.applovin.mediation.ads.MaxAdView
import io.bidmachine.plus.AdInfo
import io.bidmachine.plus.BannerAd
import io.bidmachine.plus.BannerAdSize
import io.bidmachine.plus.BannerListener
import io.bidmachine.plus.BidMachine
import io.bidmachine.plus.BidMachineError
import io.bidmachine.plus.InitializationConfig
import io.bidmachine.plus.activity
import io.bidmachine.plus.IntegrationType
import io.bidmachine.plus.stubs.server.MediationServerStub
import io.bidmachine.plus.stubs.server.TreeSpec
import java.time.Duration
import java.util.UUID
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MediationBannerTest {

    /**
     * The stub is started for each test instance and stopped in stopServer after each test.
     */
    private val server = MediationServerStub().start()
    private val activity = activity()
    private val events = mutableListOf<String>()
    /**
     * Only load, load-failure and shown callbacks are recorded, as short strings in call order, so
     * a whole sequence can be asserted at once.
     */
    private val listener = object : BannerListener {
        override fun onAdLoaded(adInfo: AdInfo) {
            events += "loaded ${adInfo.extras["ad_unit_id"]}"
        }

        override fun onAdLoadFailed(adInfo: AdInfo?, error: BidMachineError) {
            events += "loadFailed ${error.code}"
        }

        override fun onAdShown(adInfo: AdInfo) {
            events += "shown"
        }
    }

    @After
    fun stopServer() = server.stop()

    /**
     * Pumps the main looper for [ms] or until [until] holds. HTTP runs on IO threads; the looper's
     * clock moves with real time, so delayed main-thread work (the visibility polling) runs too.
     */
    private fun pump(ms: Long, until: () -> Boolean = { false }) {
        // Wall-clock deadline. Each pass moves the looper clock on by 10 ms and sleeps 10 ms, so
        // both clocks advance together while HTTP finishes on other threads.
        val end = System.currentTimeMillis() + ms
        while (!until() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(10)
        }
    }

    private fun await(done: () -> Boolean) {
        pump(10_000, done)
        // The message lists the events seen so far, so a timeout shows how far the flow got.
        assertTrue("timed out; events=$events", done())
    }

    private fun initializedSdk(): BidMachine {
        // The "max" network gets the sdk_key the init answer will carry.
        server.network("max", mapOf("sdk_key" to "key"))
        // A random suffix gives each call a name no other call uses.
        val sdk = BidMachine.instance(activity, "banner-${UUID.randomUUID()}")
        sdk.initialize(InitializationConfig(IntegrationType.Mediation, endpointUrl = server.endpointUrl))
        await { sdk.isInitialized }
        return sdk
    }

    /**
     * Depth-first search over child views that returns the first view of the given class, or null.
     */
    private fun ViewGroup.find(type: Class<*>): View? = (0 until childCount).map(::getChildAt).firstNotNullOfOrNull {
        if (type.isInstance(it)) it else (it as? ViewGroup)?.find(type)
    }

    @Test
    fun bannerLoadsAttachesItsViewAndReportsTheImpressionOnceVisible() {
        server.placement("banner", "b1")
            .round(TreeSpec.sequential("r1", TreeSpec.unit("max", 1.0, mapOf("ad_unit_id" to "banner-1"))))
        // The MREC size and the listener are set before load, so the first load callback is
        // recorded.
        val banner = BannerAd(activity, initializedSdk(), "b1", BannerAdSize.MREC).apply { listener = this@MediationBannerTest.listener }

        banner.load(activity)
        // The load is done once a MaxAdView sits somewhere inside the BannerAd's view tree.
        await { banner.find(MaxAdView::class.java) != null }
        assertEquals(listOf("loaded banner-1"), events)
        assertTrue(banner.isLoaded)
        // Loaded and placed inside the BannerAd, but not on screen yet: no impression.
        pump(400)
        assertEquals(listOf("loaded banner-1"), events)

        // On screen but less than 85% of it inside the content: still no impression.
        val scroll = ScrollView(activity)
        scroll.addView(LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            // A 300 px spacer above the 250 px banner keeps most of the banner out of view at
            // scroll 0.
            addView(View(activity), LinearLayout.LayoutParams(300, 300))
            addView(banner, LinearLayout.LayoutParams(300, 250))
        })
        activity.setContentView(scroll)
        pump(400)
        assertEquals(listOf("loaded banner-1"), events)

        // Scrolling by the spacer's 300 px brings the banner's top to the top of the scroll view,
        // which lets the impression fire.
        scroll.scrollTo(0, 300)
        await { "shown" in events }
        assertEquals(listOf("loaded banner-1", "shown"), events)

        banner.destroy()
        // destroy takes the network view out of the banner; this waits until it is gone.
        await { banner.find(MaxAdView::class.java) == null }
    }

    @Test
    fun aBetterFillLoadedForThePlacementReplacesTheShownBannerAndIsShownInItsPlace() {
        server.placement("banner", "b1")
            .round(TreeSpec.sequential("r1", TreeSpec.unit("max", 1.0, mapOf("ad_unit_id" to "a-1"))))
        val sdk = initializedSdk()
        // No size is given, so BannerAd uses its default.
        val shown = BannerAd(activity, sdk, "b1").apply { listener = this@MediationBannerTest.listener }
        shown.load(activity)
        // Placing the banner directly as content makes it visible enough, so shown arrives without
        // scrolling.
        activity.setContentView(shown)
        await { "shown" in events }

        // Another banner's auction loads an exposed fill that notifies on load; the cache hands
        // the better fill to the shown banner.
        val exposed = TreeSpec.unit("max", 3.0, mapOf("ad_unit_id" to "b-1")).alwaysExposed(true).notifyOnLoaded(true)
        // The placement's round is replaced, so the next load gets the 3.0 exposed fill instead of
        // the 1.0 unit.
        server.placement("banner", "b1").round(TreeSpec.sequential("r1", exposed))
        // The second banner has no listener and is never attached. Any further events therefore
        // come from the first banner's listener.
        BannerAd(activity, sdk, "b1").load(activity)
        // The fourth event is the second "shown": the first banner loads b-1 and shows it in place
        // of a-1.
        await { events.size == 4 }
        assertEquals(listOf("loaded a-1", "shown", "loaded b-1", "shown"), events)
        // The banner's first child holds one view, so the new fill's view replaced the old one
        // rather than being added beside it.
        assertEquals(1, (shown.getChildAt(0) as ViewGroup).childCount)
    }
}
