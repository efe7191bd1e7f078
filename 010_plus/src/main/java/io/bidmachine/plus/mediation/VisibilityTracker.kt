/*
 * Decides whether an ad view counts as visible for tracking and logs why it does not.
 * isViewVisible runs cheap view-state checks first, then the area and window checks in
 * findVisibilityFailure, each returning a reason string on failure. The first reason found is
 * logged and makes the result false. Overlap by sibling views is walked afterwards but only
 * logged, so it never changes the result.
 */
package io.bidmachine.plus.mediation

import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import io.bidmachine.plus.log.Logger
import kotlin.math.max
import kotlin.math.min

object VisibilityTracker {

    fun isViewVisible(view: View?, config: VisibilityConfig, logger: Logger): Boolean {
        if (view == null) return false
        val rect = Rect()
        // Checks run in order and the first failure wins; getGlobalVisibleRect also fills rect
        // with the on-screen visible part that later steps use.
        var error: String? = when {
            !view.getGlobalVisibleRect(rect) -> "global visibility verification failed"
            !view.isShown -> "view visibility verification failed"
            view.alpha == 0.0f -> "view transparent verification failed"
            !view.hasWindowFocus() -> "window focus verification failed"
            else -> null
        }

        if (error == null) {
            error = findVisibilityFailure(view, rect, config)
        }

        if (error == null) {
            // Runs only for views that passed, and its findings are only logged.
            reportOverlappingViews(view, rect, logger)
        }

        if (error != null) {
            logger.d("VisibilityTracker") { buildNotTrackedMessage(error, view) }
        }

        return error == null
    }

    fun findVisibilityFailure(view: View, rect: Rect, config: VisibilityConfig): String? {
        val totalArea = (view.width * view.height).toFloat()
        if (totalArea == 0.0f) return "view size verification failed"

        val threshold = 0.85f
        // Visible share of the view's full size; for example, a 100x100 view with a 100x80 visible
        // rect gives 0.8, below 0.85, so it fails.
        val visiblePercent = (rect.width() * rect.height()) / totalArea
        if (visiblePercent < threshold) {
            return "ad view not completely visible ($visiblePercent / $threshold)"
        }

        var contentLayout: View? = view.parent as? View
        // Climbs the parent chain until the view with the activity's android.R.id.content id.
        while (contentLayout != null && contentLayout.id != android.R.id.content) {
            // A non-View parent reached before the content layout ends the walk with no layout
            // found.
            contentLayout = contentLayout.parent as? View
        }
        if (contentLayout == null) return "activity content layout not found"

        val contentVisibleRect = Rect()
        contentLayout.getGlobalVisibleRect(contentVisibleRect)

        // The ad's visible rect must overlap the content layout's visible rect.
        return if (!Rect.intersects(rect, contentVisibleRect)) {
            "ad view is out of current window"
        } else {
            null
        }
    }

    fun reportOverlappingViews(view: View, rect: Rect, logger: Logger) {
        var parent: View = view
        val root = view.rootView as? ViewGroup
        var viewParent: ViewGroup? = parent.parent as? ViewGroup
        var count = 0
        var coverage: String? = null

        // Walks up the hierarchy, checking the visible siblings drawn above the current view at each level.
        while (viewParent != null && coverage == null) {
            val group: ViewGroup = viewParent
            // Only children after the current view at this level, which are drawn above it, and
            // only VISIBLE ones are considered.
            val overlappingViews = (group.indexOfChild(parent) + 1 until group.childCount)
                .map { group.getChildAt(it) as View }
                .filter { it.visibility == View.VISIBLE }
                .mapNotNull { overlappingView ->
                    val location = IntArray(2)
                    overlappingView.getLocationInWindow(location)
                    val windowRect = Rect(
                        location[0],
                        location[1],
                        overlappingView.width + location[0],
                        overlappingView.height + location[1]
                    )
                    if (Rect.intersects(rect, windowRect)) {
                        val totalArea = rect.width() * rect.height()
                        // Share of the ad rect that stays uncovered by this view.
                        val visibleSquare = if (totalArea == 0) {
                            0.0f
                        } else {
                            val overlapWidth = max(0, min(rect.right, windowRect.right) - max(rect.left, windowRect.left))
                            val overlapHeight = max(0, min(rect.bottom, windowRect.bottom) - max(rect.top, windowRect.top))
                            (totalArea - overlapHeight * overlapWidth).toFloat() / totalArea
                        }
                        overlappingView to visibleSquare
                    } else {
                        null
                    }
                }

            overlappingViews.forEach { (overlappingView, visibleSquare) ->
                logger.d("VisibilityTracker") {
                    buildOverlapMessage(overlappingView, visibleSquare, 0.85f)
                }
            }

            // count adds up light overlaps, each leaving at least 85% visible, across every level
            // walked; one heavier overlap or three light ones ends the walk with a coverage
            // reason.
            count += overlappingViews.filter { it.second >= 0.85f }.size
            coverage = when {
                overlappingViews.any { it.second < 0.85f } -> "another view"
                count >= 3 -> "too many views"
                else -> null
            }

            // The walk stops at the root view or when coverage is found; parent then names the
            // view at the level where it stopped.
            if (coverage == null && group != root) {
                parent = group
                viewParent = group.parent as ViewGroup
            } else {
                viewParent = null
            }
        }

        if (coverage != null) {
            logger.d("VisibilityTracker") { buildCoveredMessage(coverage, parent) }
        }
    }

    /**
     * Each message builder tags its line as event=not_tracked.
     */
    fun buildNotTrackedMessage(reason: String, view: View?) =
        "visibility: event=not_tracked reason=$reason view=$view"

    fun buildCoveredMessage(reason: String, view: View?) =
        "visibility: event=not_tracked reason=covered coverage=$reason view=$view"

    fun buildOverlapMessage(view: View?, visiblePercent: Float, threshold: Float) =
        "visibility: event=not_tracked reason=overlapped view=$view visiblePercent=$visiblePercent threshold=$threshold"
}
