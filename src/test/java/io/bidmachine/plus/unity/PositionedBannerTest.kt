/*
 * Runs BannerAd and PositionedBannerAd end to end through a freshly named BidMachine instance that
 * is initialized for each test. Loading, showing and placement finish asynchronously, so each step
 * polls its condition with await, which advances the main looper and real time for up to 10 s. A
 * listener records "loaded" and "shown" so the tests can wait for loading and check the callback
 * order. The tests then check where the banner sits in the content view, and that hide or destroy
 * detaches it and leaves no BannerView overlay behind.
 */
package io.bidmachine.plus.unity

import android.app.Activity
import android.graphics.Rect
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import io.bidmachine.plus.Ad
import io.bidmachine.plus.AdInfo
import io.bidmachine.plus.BannerAd
import io.bidmachine.plus.BannerListener
import io.bidmachine.plus.BannerPosition
import io.bidmachine.plus.BidMachine
import io.bidmachine.plus.InitializationConfig
import io.bidmachine.plus.PositionedBannerAd
import io.bidmachine.plus.hide
import io.bidmachine.plus.show
import java.time.Duration
import java.util.UUID
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PositionedBannerTest {

    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val content: ViewGroup = activity.findViewById(android.R.id.content)!!
    private val events = mutableListOf<String>()
    /**
     * The random suffix gives every test object a different instance name.
     */
    private val sdk = BidMachine.instance(activity, "positioned-${UUID.randomUUID()}").apply {
        initialize(InitializationConfig())
    }

    private fun await(done: () -> Boolean) {
        // Each round advances the paused main looper by 10 ms and sleeps 10 ms of real time, so
        // both posted tasks and work on other threads can go on until the 10 s deadline.
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(10)
        }
        // Checks done() once more after the loop, so a timeout fails here with the recorded events
        // in the message.
        assertTrue("timed out; events=$events", done())
    }

    private fun loaded(banner: Ad<BannerListener>, load: () -> Unit) {
        await { sdk.isInitialized }
        // The listener is attached before load() so the loaded callback has a receiver when it
        // arrives.
        banner.listener = object : BannerListener {
            override fun onAdLoaded(adInfo: AdInfo) {
                events += "loaded"
            }

            override fun onAdShown(adInfo: AdInfo) {
                events += "shown"
            }
        }
        load()
        // Returns only after onAdLoaded has fired, so callers can show straight away.
        await { "loaded" in events }
    }

    /** Bounds of [view] on screen, relative to the activity's content. */
    private fun boundsInContent(view: View): Rect {
        val c = Rect().also { content.getGlobalVisibleRect(it) }
        return Rect().also { view.getGlobalVisibleRect(it); it.offset(-c.left, -c.top) }
    }

    /**
     * Counts BannerView children of the content, the overlays a positioned banner lives in.
     */
    private val overlays get() = (0 until content.childCount).count { content.getChildAt(it) is BannerView }

    @Test
    fun bannerAdShownAtTopThenBottomSitsAtThatEdgeAndHideRemovesIt() {
        val banner = BannerAd(activity, sdk, "placement")
        loaded(banner) { banner.load(activity) }

        banner.show(BannerPosition.HorizontalTop)
        // Waits for placement as well as isShown, since the top edge can be reached after the
        // shown state.
        await { banner.isShown && boundsInContent(banner).top == 0 }
        // Exactly one loaded and one shown event, in that order.
        assertEquals(listOf("loaded", "shown"), events)
        // The on-screen height in px is kept to check the bottom placement below.
        val px = banner.height
        assertTrue(px > 0)

        banner.show(BannerPosition.HorizontalBottom)
        // With content 800 px tall and a 50 px banner, the banner must span 750 to 800.
        await { boundsInContent(banner).bottom == content.height && boundsInContent(banner).top == content.height - px }

        banner.hide()
        await { banner.parent == null }
        assertEquals(0, overlays)
    }

    @Test
    fun destroyReleasesThePositionedBanner() {
        val banner = PositionedBannerAd(activity, sdk, "placement")
        loaded(banner) { banner.load(activity) }
        banner.show(BannerPosition.HorizontalTop)
        await { banner.isShown }

        banner.destroy()
        // Checked without await, so destroy detaches the banner and its overlay at once.
        assertNull(banner.parent)
        assertEquals(0, overlays)
    }
}
