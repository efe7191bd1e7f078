/*
 * Places a banner as an overlay at a given size and position.
 */
package app.placement

import app.ads.BannerAdView
import io.bidmachine.plus.BannerAdSize
import io.bidmachine.plus.BannerPosition

internal suspend fun placeOverlay(banner: BannerAdView, bannerSize: BannerAdSize, position: BannerPosition) {
  // The qualified name calls the SDK function, not this same-named wrapper recursively.
  io.bidmachine.plus.placeOverlay(banner, bannerSize, position)
}
