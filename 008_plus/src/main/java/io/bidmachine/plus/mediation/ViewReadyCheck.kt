package io.bidmachine.plus.mediation

import android.view.View

/**
 * Combined visibility + view-ready check: false when not visible,
 * otherwise whether the view is ready.
 */
internal suspend fun ViewVisibilityTracker.isVisibleAndReady(isVisible: Boolean, adView: View): Boolean =
    if (isVisible) isViewReady(adView) else false
