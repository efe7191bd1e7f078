/*
 * Shows or hides a banner as an overlay on its hosting Activity, through a placer fetched from
 * BannerComponentRegistry by the ad's SDK coroutine context, main dispatcher and the ad itself.
 * JvmName makes these static methods of BannerAdPositioning for Java callers.
 */
@file:JvmName("BannerAdPositioning")

package io.bidmachine.plus

import android.view.View
import io.bidmachine.plus.internal.context.findActivity
import io.bidmachine.plus.internal.context.sizeToPxSize
import io.bidmachine.plus.internal.unity.di.BannerComponentRegistry

@JvmOverloads
fun BannerAd.show(position: BannerPosition = BannerPosition.Default) {
    overlayShow(this, this.size, position)
}

fun BannerAd.hide() = overlayHide(this)

fun overlayShow(
    ad: core.BannerAd,
    size: BannerAdSize,
    position: BannerPosition
) {
    val context = (ad as View).context
    // When the view's context does not resolve to an Activity, show returns without doing anything
    // or reporting it.
    val activity = context.findActivity() ?: return
    val px = sizeToPxSize(activity, size.width, size.height)
    BannerComponentRegistry.get(ad.sdk.coroutineContext, ad.sdk.mainDispatcher, ad).placer.show(activity, ad, px, position)
}

fun overlayHide(bannerAd: core.BannerAd) {
    // Hide needs no Activity and goes straight to the registry's placer.
    BannerComponentRegistry.get(bannerAd.sdk.coroutineContext, bannerAd.sdk.mainDispatcher, bannerAd).placer.hide()
}
