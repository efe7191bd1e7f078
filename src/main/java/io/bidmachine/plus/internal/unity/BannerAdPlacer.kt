/*
 * Shows a banner over an activity's content, with every view change run on the main dispatcher and
 * all view state held in the shared BannerOverlay. A call to show first starts a watcher that
 * hides the banner once the activity is destroyed. It then places the banner: it reuses or
 * rebuilds a full-screen BannerView host, waits for that host's laid-out size, stores the size in
 * safeAreaScreenSize, and then either clears the container or attaches the ad at the computed
 * spec. Only one placement job and one destroy watcher exist at a time, because each new call
 * cancels the earlier one.
 */
package io.bidmachine.plus.internal.unity

import android.app.Activity
import android.graphics.Rect
import android.util.Size
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import io.bidmachine.plus.BannerPosition
import io.bidmachine.plus.internal.annotation.InternalBidMachineApi
import io.bidmachine.plus.internal.coroutines.CoroutineScoped
import io.bidmachine.plus.internal.view.detachView
import io.bidmachine.plus.unity.BannerFitChecker
import io.bidmachine.plus.unity.BannerOverlay
import io.bidmachine.plus.unity.BannerPlacementFactory
import io.bidmachine.plus.unity.BannerView
import io.bidmachine.plus.unity.DestroyAwaiter
import io.bidmachine.plus.unity.isAlive
import java.lang.ref.WeakReference
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

@InternalBidMachineApi
internal class BannerAdPlacer(
    coroutineScoped: CoroutineScoped,
    private val mainDispatcher: CoroutineDispatcher
) {

    /**
     * Every launch on this scope passes mainDispatcher, so view work never runs on the caller's
     * thread.
     */
    private val scope: CoroutineScope = coroutineScoped.scope
    val overlay: BannerOverlay = BannerOverlay()

    /**
     * Waits for the current activity's destruction. It is replaced on each show and cancelled by
     * cancelPlacement.
     */
    private var destroyJob: Job? = null

    /**
     * Size of the area available for the banner, taken from the measured root banner view.
     */
    var safeAreaScreenSize: Size = Size(0, 0)

    /**
     * Created lazily on the first show that reaches the destroy watcher.
     */
    private val destroyAwaiter by lazy { DestroyAwaiter() }
    /**
     * The last requested position. When it changes, the old container is cleared before the new
     * placement.
     */
    private var position: BannerPosition = BannerPosition.Default
    private var placementJob: Job? = null

    /**
     * Cancelling destroyJob also unregisters its lifecycle callback, through the cancellation
     * handler in DestroyAwaiter.
     */
    private fun cancelPlacement() {
        placementJob?.cancel()
        destroyJob?.cancel()
        destroyJob = null
    }

    /**
     * Cancels the previous placement so only the latest request finishes. The block runs only
     * after the host size is known.
     */
    private fun withRootContainer(activity: Activity, block: suspend () -> Unit) {
        placementJob?.cancel()
        placementJob = scope.launch(mainDispatcher) {
            // 1) check if existing adView is still alive and attached to same activity
            val reuse = overlay.adView?.let { v ->
                val isVisible = v.isShown && run {
                    // The host counts as visible only if it is shown and its on-screen rect
                    // overlaps the full display, so a host placed entirely off-screen is rebuilt.
                    val r = android.graphics.Rect()
                    v.getGlobalVisibleRect(r) &&
                        Rect.intersects(
                            r,
                            android.graphics.Rect(
                                0, 0, v.resources.displayMetrics.widthPixels, v.resources.displayMetrics.heightPixels
                            )
                        )
                }
                // A cleared weak reference gives null, which never equals the activity, so reuse
                // fails.
                isVisible && activity == overlay.activityRef.get()
            } == true

            // This path empties the old container, detaches the old host, and adds a new
            // MATCH_PARENT host above the activity's content with addContentView.
            if (!reuse) {
                // clear stale container if any
                overlay.container?.removeAllViews()

                // 2) detach previous adView
                overlay.adView?.let { old ->
                    old.detachView(old)
                }

                // 3) create fresh BannerView and attach to new activity root
                overlay.adView = BannerView(activity).also { newView ->
                    activity.addContentView(
                        newView,
                        FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                        )
                    )
                    // A WeakReference does not stop the activity from being garbage-collected.
                    overlay.activityRef = WeakReference(activity)
                }
            }

            // wait for the laid-out size of the banner view
            val measuredSize = overlay.adView?.let { adView ->
                suspendCancellableCoroutine<Size> { cont ->
                    if (adView.isLaidOut && !adView.isLayoutRequested) {
                        // The host is already laid out with no pending layout request, so the
                        // current size is final.
                        cont.resume(Size(adView.width, adView.height))
                    } else {
                        // Otherwise the code waits for the next global layout. The listener
                        // removes itself first, so it resumes at most once.
                        val listener = object : ViewTreeObserver.OnGlobalLayoutListener {
                            override fun onGlobalLayout() {
                                removeIfAlive()
                                // Skips the resume if the wait was already cancelled.
                                if (cont.isActive) {
                                    cont.resume(Size(adView.width, adView.height))
                                }
                            }

                            private fun removeIfAlive() {
                                adView.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                            }
                        }
                        // When a newer show cancels this job, the listener is removed as long as
                        // the observer is still alive.
                        cont.invokeOnCancellation {
                            val vto = adView.viewTreeObserver
                            if (vto.isAlive) vto.removeOnGlobalLayoutListener(listener)
                        }
                        adView.viewTreeObserver?.addOnGlobalLayoutListener(listener)
                    }
                }
            }

            // With no host, the previous size is kept; it starts as 0x0.
            safeAreaScreenSize = measuredSize ?: safeAreaScreenSize

            block()
        }
    }

    fun show(activity: Activity, view: View, sizePx: Size, position: BannerPosition) {
        // A dead activity gets no placement; everything is torn down instead.
        if (!activity.isAlive) {
            hide(); return
        }
        destroyJob?.cancel()
        destroyJob = scope.launch(mainDispatcher) {
            destroyAwaiter.awaitDestroy(activity.application, activity)
            hide()
        }

        // A cleared container is null, so attachAd cannot reuse it and builds a new one.
        if (this.position != position) scope.launch(mainDispatcher) {
            overlay.clearContainer()
        }

        this.position = position

        withRootContainer(activity) {
            // When the banner does not fit the measured area, it is removed rather than shown.
            if (!BannerFitChecker.fitsBanner(position, safeAreaScreenSize, sizePx)) {
                overlay.clearContainer()
            } else {
                // attachAd keeps the existing container only if it is visible and this spec equals
                // the stored one.
                BannerPlacementFactory.createPlacement(position, safeAreaScreenSize, sizePx).also { spec ->
                    overlay.attachAd(activity, spec, view, sizePx)
                }
            }
        }
    }

    /**
     * Jobs are cancelled right away, while the view teardown is queued on the main dispatcher.
     */
    fun hide() {
        cancelPlacement()
        scope.launch(mainDispatcher) {
            overlay.clearContainer()
            // отцепляем и уничтожаем rootContainer
            overlay.adView?.apply {
                detachView(this)
            }
            // Clearing both fields makes the next show build a fresh host.
            overlay.adView = null
            overlay.activityRef.clear()
        }
    }

    /**
     * Does the same teardown as hide, but synchronously, so the caller must already be on the UI
     * thread.
     */
    @androidx.annotation.UiThread
    fun release() {
        cancelPlacement()
        overlay.clearContainer()
        overlay.adView?.apply {
            detachView(this)
        }
        overlay.adView = null
        overlay.activityRef.clear()
    }
}
