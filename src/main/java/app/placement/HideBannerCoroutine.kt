/*
 * Hides a banner by finding its registry component by SDK scope, dispatcher and banner, then
 * calling its placer.
 */
package app.placement

import app.ads.BannerAdView
import io.bidmachine.plus.internal.unity.di.BannerComponentRegistry

internal suspend fun hideBanner(banner: BannerAdView) {
  val bannerComponent = BannerComponentRegistry[banner.sdk.sdkScope, banner.sdk.mainDispatcher, banner]
  bannerComponent.placer.hide()
}
