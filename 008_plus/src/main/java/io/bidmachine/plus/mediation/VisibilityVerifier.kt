/*
 * Runs a fixed chain of visibility checks on an ad view and returns the first failing check's
 * reason, or null when the view passes. The View flag checks run first, and the geometry checks
 * run only if all of them pass. A passing view also gets a coverage scan that walks up the
 * hierarchy and logs overlapping siblings without changing the result.
 */
package io.bidmachine.plus.mediation

import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import io.bidmachine.plus.internal.log.TagLogger

internal object VisibilityVerifier {

    private const val VISIBLE_AREA_THRESHOLD = 0.5f
    private const val COVERED_PERCENT_THRESHOLD = 0.5f
    private const val COVERED_ENTITIES_THRESHOLD = 3

    fun verifyVisibility(view: View, checker: GeometryChecker, logger: TagLogger): String? {
        val rect = Rect()
        val reason = when {
            // getGlobalVisibleRect fills rect with the visible part of the view and returns false
            // when none of it is visible. The same rect is reused by the geometry and coverage
            // steps.
            !view.getGlobalVisibleRect(rect) -> "global visibility verification failed"
            !view.isShown -> "view visibility verification failed"
            view.alpha == 0f -> "view transparent verification failed"
            !view.hasWindowFocus() -> "window focus verification failed"
            else -> null
        }
            ?: checkGeometry(view, rect, checker)
        if (reason == null) {
            logCoverage(view, rect, logger)
        }
        return reason
    }

    private fun checkGeometry(
        view: View,
        visibleRect: Rect,
        checker: GeometryChecker,
    ): String? {
        // A zero width or height fails here, which also keeps the later division from dividing by
        // zero.
        val area = view.width * view.height
        if (area == 0) {
            return "view size verification failed"
        }

        val visibleArea = visibleRect.width() * visibleRect.height()
        // Example: a 320x50 view (16000 px) with a 320x20 visible rect (6400 px) gives 0.4, which
        // is below 0.5, so the view is rejected.
        val visibilityPercent = visibleArea.toFloat() / area
        if (visibilityPercent < VISIBLE_AREA_THRESHOLD) {
            return "ad view not completely visible ($visibilityPercent / $VISIBLE_AREA_THRESHOLD)"
        }

        // Climbs the parent chain to the nearest ancestor whose id is android.R.id.content; the
        // view's own id is never checked.
        val contentView = view.parent.let { parent ->
            var maybeView = parent as? View
            while (maybeView != null && maybeView.id != android.R.id.content) {
                maybeView = maybeView.parent as? View
            }
            maybeView
        } ?: return "activity content layout not found"

        val rect = Rect()
        contentView.getGlobalVisibleRect(rect)
        // The view's visible rect must overlap the content view's visible rect.
        if (!Rect.intersects(visibleRect, rect)) {
            return "ad view is out of current window"
        }
        return null
    }

    /**
     * Walks up the hierarchy, logging later siblings that overlap [rect], and
     * logs why the view counts as covered when it does.
     */
    private fun logCoverage(
        view: View,
        rect: Rect,
        logger: TagLogger,
    ) {
        var current = view
        var root = view.rootView as? ViewGroup

        var parent = view.parent as? ViewGroup
        var coveredCount = 0
        var reason: String? = null

        while (parent != null && reason == null) {
            val index = parent.indexOfChild(current)
            // Only siblings after the current child are considered, since in the default drawing
            // order later children draw on top.
            val brotherViews = ((index + 1) until parent.childCount).map(parent::getChildAt)
            val coveredViews = brotherViews
                .filter { it.visibility == View.VISIBLE }
                .mapNotNull { brotherView ->
                    val location = IntArray(2)
                    brotherView.getLocationInWindow(location)
                    val brotherRect = Rect(
                        location[0],
                        location[1],
                        location[0] + brotherView.width,
                        location[1] + brotherView.height,
                    )
                    if (!Rect.intersects(rect, brotherRect)) {
                        return@mapNotNull null
                    }
                    val adArea = rect.width() * rect.height()
                    // Gives the fraction one sibling leaves visible. For example, a 100x100 rect
                    // overlapped by a 100x60 area gives (10000 - 6000) / 10000 = 0.4.
                    val visiblePercentage = if (adArea == 0) {
                        0f
                    } else {
                        val width = (
                                minOf(rect.right, brotherRect.right) -
                                        maxOf(rect.left, brotherRect.left)
                                ).coerceAtLeast(0)
                        val height = (
                                minOf(rect.bottom, brotherRect.bottom) -
                                        maxOf(rect.top, brotherRect.top)
                                ).coerceAtLeast(0)
                        (adArea - width * height).toFloat() / adArea
                    }
                    return@mapNotNull brotherView to visiblePercentage
                }

            coveredViews.forEach { (coveredView, visiblePercentage) ->
                logger.d {
                    overlapMessage(
                        coveredView,
                        visiblePercentage,
                        VISIBLE_AREA_THRESHOLD,
                    )
                }
            }
            // Siblings that still leave at least half of the ad visible are counted, and the count
            // builds up across every level climbed.
            coveredCount += coveredViews.count { (_, visiblePercentage) ->
                visiblePercentage >= COVERED_PERCENT_THRESHOLD
            }
            // One sibling leaving less than half visible ends the scan with "another view".
            // Otherwise, three or more milder overlaps counted together give "too many views".
            reason = when {
                coveredViews.any { (_, visiblePercentage) ->
                    visiblePercentage < VISIBLE_AREA_THRESHOLD
                } -> "another view"

                coveredCount >= COVERED_ENTITIES_THRESHOLD -> "too many views"
                else -> null
            }

            // The scan climbs one level at a time until a reason is found or the root view's level
            // has been checked.
            if (reason == null && parent !== root) {
                current = parent
                parent = current.parent as ViewGroup
            } else {
                parent = null
            }
        }

        // current is the child at the level where the reason was found.
        reason?.let { coverage ->
            logger.d {
                coveredMessage(coverage, current)
            }
        }
    }

    private fun overlapMessage(
        view: View,
        visiblePercent: Float,
        threshold: Float,
    ): String =
        "visibility: event=not_tracked reason=overlapped " +
                "view=$view visiblePercent=$visiblePercent threshold=$threshold"

    private fun coveredMessage(
        coverage: String,
        view: View,
    ): String =
        "visibility: event=not_tracked reason=covered " +
                "coverage=$coverage view=$view"
}
