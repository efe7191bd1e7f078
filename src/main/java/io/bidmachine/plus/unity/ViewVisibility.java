/*
 * Reports whether a view group is really on screen: it must be shown and its global visible
 * rectangle must overlap the display's pixel bounds.
 */
package io.bidmachine.plus.unity;

import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.ViewGroup;

public abstract class ViewVisibility {

    public static final boolean isVisibleOnScreen(ViewGroup view) {
        if (view == null || !view.isShown()) {
            return false;
        }
        Rect globalVisibleRect = new Rect();
        boolean isVisible = view.getGlobalVisibleRect(globalVisibleRect);
        DisplayMetrics metrics = view.getResources().getDisplayMetrics();
        Rect windowVisibleRect = new Rect(0, 0, metrics.widthPixels, metrics.heightPixels);
        // getGlobalVisibleRect returns false when the view is fully clipped, so both checks must
        // pass.
        return isVisible && Rect.intersects(globalVisibleRect, windowVisibleRect);
    }

}
