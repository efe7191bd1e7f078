/*
 * Keeps a banner overlay clear of system bars and display cutouts by turning window insets into
 * FrameLayout margins, and separately tests whether a view group shows on screen.
 * attachInsetsListener installs applyInsetsMargins as the overlay's insets listener, then requests
 * insets now if the overlay is in a window, or otherwise registers an InsetsAttachListener.
 */
package io.bidmachine.plus.unity;

import android.content.res.Resources;
import android.graphics.Insets;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.FrameLayout;

import io.bidmachine.plus.common.InsetsAttachListener;

public abstract class WindowInsetsUtils {

    public static void attachInsetsListener(
            final BannerView overlay
    ) {
        overlay.setOnApplyWindowInsetsListener(WindowInsetsUtils::applyInsetsMargins);
        // Insets are dispatched only to views in a window, so an attached overlay asks for a fresh
        // pass straight away.
        if (overlay.isAttachedToWindow()) {
            overlay.requestApplyInsets();
        } else {
            overlay.addOnAttachStateChangeListener(new InsetsAttachListener());
        }
    }

    public static WindowInsets applyInsetsMargins(
            final View view,
            final WindowInsets windowInsets
    ) {
        final ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        final FrameLayout.LayoutParams params = (layoutParams instanceof FrameLayout.LayoutParams) ?
                (FrameLayout.LayoutParams) layoutParams : null;

        // A view outside a FrameLayout keeps its layout, and the insets pass through untouched.
        if (params == null) {
            return windowInsets;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            final Insets systemBars = windowInsets.getInsets(
                    WindowInsets.Type.systemBars()
            );
            final Insets cutout = windowInsets.getInsets(
                    WindowInsets.Type.displayCutout()
            );
            // Each side takes the larger of the bar and cutout inset; for example, a 63 px status
            // bar and an 80 px notch give a top margin of 80.
            params.setMargins(
                    Math.max(systemBars.left, cutout.left),
                    Math.max(systemBars.top, cutout.top),
                    Math.max(systemBars.right, cutout.right),
                    Math.max(systemBars.bottom, cutout.bottom)
            );
        } else {
            // Before API 30 only the combined system-window insets are used here.
            params.setMargins(
                    windowInsets.getSystemWindowInsetLeft(),
                    windowInsets.getSystemWindowInsetTop(),
                    windowInsets.getSystemWindowInsetRight(),
                    windowInsets.getSystemWindowInsetBottom()
            );
        }

        view.setLayoutParams(params);
        // The insets are returned as received, so this listener does not consume them.
        return windowInsets;
    }

    public static boolean isVisibleOnScreen(final ViewGroup view) {
        if (view == null) {
            return false;
        }
        if (!view.isShown()) {
            return false;
        }

        final Rect actualPosition = new Rect();
        final boolean isGlobalVisibleRect = view.getGlobalVisibleRect(actualPosition);
        final Resources resources = view.getResources();
        final DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        final Rect screen = new Rect(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels);
        // Counts as visible only when part of the view survives clipping and that part overlaps
        // the display bounds.
        return isGlobalVisibleRect && Rect.intersects(actualPosition, screen);
    }

}
