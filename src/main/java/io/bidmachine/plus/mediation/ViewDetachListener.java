/*
 * Stops the owning VisibilityTracker's tracking when the watched view leaves its window. Attaching
 * again does nothing, so tracking is not restarted here.
 */
package io.bidmachine.plus.mediation;

import android.view.View;

public final class ViewDetachListener implements View.OnAttachStateChangeListener {

    public final VisibilityTracker owner;

    public ViewDetachListener(VisibilityTracker visibilityTracker) {
        super();
        owner = visibilityTracker;
    }

    public void onViewAttachedToWindow(View view) {
    }

    public void onViewDetachedFromWindow(View view) {
        owner.stopTracking();
    }

}
