package io.bidmachine.plus.common

import android.view.View

/**
 * Asks for the window insets once the view is attached, then stops listening.
 */
class InsetsAttachListener : View.OnAttachStateChangeListener {
    override fun onViewAttachedToWindow(view: View) {
        // Removed first so it runs only once, even if the view is attached again.
        view.removeOnAttachStateChangeListener(this)
        view.requestApplyInsets()
    }

    /**
     * Detaching does nothing.
     */
    override fun onViewDetachedFromWindow(view: View) = Unit
}
