/*
 * Adds overlay show and hide calls for BannerAd, which hand off to shared helpers that also accept
 * any BannerAdView. Show and hide launch on the SDK scope with the main dispatcher, so they return
 * at once and run later. On show, the helper finds the Activity from the banner's context,
 * converts the dp size to pixels and asks the banner's registry component placer to show it.
 * Release removes the component from the registry and releases its placer.
 */
@file:JvmName("BannerAdPositioning")

package io.bidmachine.plus

import app.ads.BannerAdView
import io.bidmachine.plus.internal.context.findActivity
import io.bidmachine.plus.internal.context.sizeToPxSize
import io.bidmachine.plus.internal.unity.di.BannerComponentRegistry
import kotlinx.coroutines.launch

/**
 * Shows current overlay banner with specific [position] and size same as initialized.
 * @param position - BannerPosition.
 */
@JvmOverloads
fun BannerAd.show(position: BannerPosition = BannerPosition.Default) {
    overlayShow(this, this.size, position)
}

/**
 * Hides current overlay banner.
 */
fun BannerAd.hide() {
    overlayHide(this)
}

internal fun overlayShow(
    banner: BannerAdView,
    size: BannerAdSize,
    position: BannerPosition,
) {
    // The caller returns before placement runs, and placement runs on the SDK main dispatcher.
    banner.sdk.sdkScope.scope.launch(banner.sdk.mainDispatcher) {
        placeOverlay(banner, size, position)
    }
}

internal fun placeOverlay(
    banner: BannerAdView,
    size: BannerAdSize,
    position: BannerPosition
) {
    // If the context has no Activity, nothing is shown and no error is raised.
    findActivity(banner.context)?.also { activity ->
        val pxSize = sizeToPxSize(activity, size.width, size.height)

        val component = BannerComponentRegistry.get(
            banner.sdk.sdkScope,
            banner.sdk.mainDispatcher,
            banner
        )

        component.placer.show(activity, banner, pxSize, position)
    }
}

internal fun overlayHide(
    banner: BannerAdView,
) {
    banner.sdk.sdkScope.scope.launch(banner.sdk.mainDispatcher) {
        BannerComponentRegistry.get(
            banner.sdk.sdkScope,
            banner.sdk.mainDispatcher,
            banner
        ).placer.hide()
    }
}

internal fun overlayRelease(
    banner: BannerAdView,
) {
    // This runs synchronously, unlike show and hide. If the registry has no component for this
    // banner, remove yields null and release is skipped.
    BannerComponentRegistry.remove(banner)?.placer?.run {
        release()
    }
}
