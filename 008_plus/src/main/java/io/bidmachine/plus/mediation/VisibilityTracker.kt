package io.bidmachine.plus.mediation

import android.view.View
import io.bidmachine.plus.internal.log.TagLogger

/**
 * Decides whether an ad view is visible. Returns `true` when
 * [VisibilityVerifier] passes; otherwise logs the rejection reason and
 * returns `false`.
 */
internal class VisibilityTracker(private val logger: TagLogger) {

    private val checker = GeometryChecker()

    /**
     * Returns true only when every visibility check passes; a rejection is logged, not thrown.
     */
    fun track(view: View): Boolean {
        val reason = VisibilityVerifier.verifyVisibility(view, checker, logger)
        if (reason == null) {
            return true
        }
        logger.d {
            notTrackedMessage(reason, view)
        }
        return false
    }

    private companion object {
        fun notTrackedMessage(
            reason: String,
            view: View,
        ): String =
            "visibility: event=not_tracked reason=$reason view=$view"
    }
}
