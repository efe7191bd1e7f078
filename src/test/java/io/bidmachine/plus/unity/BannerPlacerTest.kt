/*
 * Tests the banner placer from BannerComponentRegistry inside a Robolectric activity. Each test
 * asks it to show a 320x50 px banner at a position, then drains the main looper so the posted
 * placement runs. It then measures the banner's visible bounds relative to the content view. The
 * tests check the four edge placements, that hide detaches the banner and its BannerView overlay,
 * that the overlay moves above a UnityPlayer view added later, and that release and activity
 * destroy detach the banner.
 */
package io.bidmachine.plus.unity

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.os.Looper
import android.util.Size
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import io.bidmachine.plus.Ad
import io.bidmachine.plus.BannerListener
import io.bidmachine.plus.BannerPosition
import io.bidmachine.plus.internal.coroutines.DefaultCoroutineScoped
import io.bidmachine.plus.internal.unity.di.BannerComponentRegistry
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BannerPlacerTest {

    /** Found by its simple class name, like the engine's player view. */
    class UnityPlayer(context: Context) : View(context)

    private val controller = Robolectric.buildActivity(Activity::class.java).setup()
    private val activity = controller.get()
    private val content: ViewGroup = activity.findViewById(android.R.id.content)!!
    private val banner = FrameLayout(activity)
    private val ad = object : Ad<BannerListener> {
        override var listener: BannerListener? = null
        override val isLoaded = true
        override val isLoading = false
        override val isExpired = false
        override fun destroy() = Unit
    }
    /**
     * Both the scope and the dispatcher are Dispatchers.Main, so the placer's work is posted to
     * the main looper and only runs once idle() drains it.
     */
    private val placer =
        BannerComponentRegistry[DefaultCoroutineScoped(Dispatchers.Main), Dispatchers.Main, ad].placer

    /**
     * Runs every task pending on the main looper; without it, the posted show or hide has not
     * happened yet when bounds are read.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Shows the 320x50 px banner and returns its visible bounds relative to the content. */
    private fun show(position: BannerPosition): Rect {
        placer.show(activity, banner, Size(320, 50), position)
        idle()
        val c = Rect().also { content.getGlobalVisibleRect(it) }
        // Subtracting the content's top-left turns screen coordinates into content-relative ones,
        // so the expected rects do not depend on the status or action bar.
        return Rect().also { banner.getGlobalVisibleRect(it); it.offset(-c.left, -c.top) }
    }

    @Test
    fun placesBannerAtEachEdgeAndHides() {
        assertEquals(Rect(0, 0, 320, 50), show(BannerPosition.HorizontalTop))
        val h = content.height
        assertEquals(Rect(0, h - 50, 320, h), show(BannerPosition.HorizontalBottom))
        // Vertical positions turn the banner along the side edge, centred on the height.
        val mid = h / 2
        // The 320x50 size turns to 50 wide by 320 tall, centred on the height: if h were 600, mid
        // is 300 and it spans 140 to 460.
        assertEquals(Rect(0, mid - 160, 50, mid + 160), show(BannerPosition.VerticalLeft))
        // The expected left of 270 means the content is 320 px wide, the same width the top banner
        // filled, so 320 - 50 = 270.
        assertEquals(Rect(270, mid - 160, 320, mid + 160), show(BannerPosition.VerticalRight))

        placer.hide()
        idle()
        assertNull(banner.parent)
        // Hide must also take away the BannerView overlay, not only detach the banner from it.
        assertEquals(0, (0 until content.childCount).count { content.getChildAt(it) is BannerView })
    }

    @Test
    fun overlayRaisesItselfAboveUnityPlayer() {
        show(BannerPosition.HorizontalBottom)
        content.addView(UnityPlayer(activity))
        idle()
        // Being the last child means the overlay is drawn above the UnityPlayer view that was
        // added after it.
        assertTrue(content.getChildAt(content.childCount - 1) is BannerView)
    }

    @Test
    fun releaseAndActivityDestroyRemoveBanner() {
        show(BannerPosition.HorizontalTop)
        // No idle() before the check, so release detaches the banner at once rather than through a
        // posted task.
        placer.release()
        assertNull(banner.parent)

        show(BannerPosition.HorizontalTop)
        controller.pause().stop().destroy()
        idle()
        assertNull(banner.parent)
    }
}
