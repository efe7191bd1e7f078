/*
 * Provides View extensions for window insets: the parent as a ViewGroup, and a helper that keeps a
 * FrameLayout child clear of the system bars and display cutout by turning insets into margins.
 * The helper installs its insets listener first and then asks for insets, right away if the view
 * is attached, otherwise through an attach listener.
 */
package io.bidmachine.plus.internal.view

import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.widget.FrameLayout

import io.bidmachine.plus.common.InsetsAttachListener
import io.bidmachine.plus.internal.annotation.InternalBidMachineApi

import kotlin.math.max

@InternalBidMachineApi
public val View.viewParent: ViewGroup?
    get() = parent as? ViewGroup

@InternalBidMachineApi
public fun View.applySafeAreaInsetsAsMargins() {
    setOnApplyWindowInsetsListener { view, insets ->
        val params = (view.layoutParams as? FrameLayout.LayoutParams) ?: return@setOnApplyWindowInsetsListener insets

        // On API 30 and above, each side takes the larger of the system-bar and cutout insets; for
        // example, a top bar of 24 and a cutout of 80 give a top margin of 80.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val systemBarsInsets = insets.getInsets(WindowInsets.Type.systemBars())
            val displayCutoutInsets = insets.getInsets(WindowInsets.Type.displayCutout())
            params.setMargins(
                max(systemBarsInsets.left, displayCutoutInsets.left),
                max(systemBarsInsets.top, displayCutoutInsets.top),
                max(systemBarsInsets.right, displayCutoutInsets.right),
                max(systemBarsInsets.bottom, displayCutoutInsets.bottom)
            )
        } else {
            @Suppress("DEPRECATION")
            params.setMargins(
                insets.systemWindowInsetLeft,
                insets.systemWindowInsetTop,
                insets.systemWindowInsetRight,
                insets.systemWindowInsetBottom
            )
        }

        // Assigning layoutParams again requests a layout, so the new margins take effect.
        view.layoutParams = params

        // The insets are returned unchanged rather than consumed, so they still reach this view's
        // children.
        insets
    }
    requestApplyInsetsWhenAttached()
}

private fun View.requestApplyInsetsWhenAttached() {
    if (isAttachedToWindow) {
        requestApplyInsets()
    } else {
        addOnAttachStateChangeListener(InsetsAttachListener())
    }
}
