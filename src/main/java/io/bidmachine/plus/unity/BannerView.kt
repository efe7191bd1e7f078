/*
 * A FrameLayout that sets up insets handling and turns off clipping when it is built. While
 * attached to a window, it listens for layout changes on its parent. On each change it checks
 * whether a sibling whose class simple name is UnityPlayer comes after it in the parent, and if so
 * moves itself to the front so it draws above that sibling.
 */
package io.bidmachine.plus.unity

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import io.bidmachine.plus.internal.view.viewParent

class BannerView(context: Context) : FrameLayout(context) {
    /**
     * The listener is kept in a field so that the same instance can be removed in
     * onDetachedFromWindow.
     */
    val layoutChangeListener =
        View.OnLayoutChangeListener { view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
            raiseAboveUnityPlayer(view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom)
        }

    init {
        WindowInsetsUtils.attachInsetsListener(this)
        clipChildren = false
        clipToPadding = false
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        viewParent?.addOnLayoutChangeListener(layoutChangeListener)
    }

    override fun onDetachedFromWindow() {
        // The listener is removed from the parent so it does not keep firing after this view has
        // left the window.
        viewParent?.removeOnLayoutChangeListener(layoutChangeListener)
        super.onDetachedFromWindow()
    }
}

// Moves this layout to the front when a UnityPlayer view sits above it in the same parent.
private fun BannerView.raiseAboveUnityPlayer(
    view: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
) {
    val parent = viewParent ?: return
    val myIndex = parent.indexOfChild(this)
    val siblingsAfter = (myIndex + 1) until parent.childCount
    // The method returns when this view is not a child of the parent (index -1) or is already the
    // last child. For example, index 2 among 3 children gives an empty range.
    if (myIndex == -1 || siblingsAfter.isEmpty()) return
    for (i in siblingsAfter) {
        // Only the class simple name is compared. The first match brings this view to the front
        // once and ends the loop.
        if (parent.getChildAt(i)?.javaClass?.simpleName == "UnityPlayer") {
            bringToFront()
            break
        }
    }
}
