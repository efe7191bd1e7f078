package io.bidmachine.plus.internal.view

import android.util.Size
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import io.bidmachine.plus.internal.annotation.InternalBidMachineApi

/**
 * Makes [view] the only child of this group, sized [size] (px or LayoutParams constants) and
 * placed by [gravity]. The view leaves its old parent first.
 */
@InternalBidMachineApi
public fun ViewGroup.attachAdView(
    view: View,
    size: Size = Size(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT),
    gravity: Int = Gravity.NO_GRAVITY
) {
    // Clearing first also removes the view if it is already a child here; detach then finds no
    // parent.
    removeAllViews()
    // addView throws IllegalStateException for a view that still has a parent, so the view is
    // detached before adding it.
    view.detachView()
    // FrameLayout params carry the gravity; a parent of another type converts them to its own
    // params.
    addView(view, FrameLayout.LayoutParams(size.width, size.height, gravity))
}

/**
 * Removes [view] from its parent, if it has one.
 */
@InternalBidMachineApi
public fun View.detachView(view: View = this) {
    // Called with no argument, this detaches the receiver itself.
    view.viewParent?.removeView(view)
}
