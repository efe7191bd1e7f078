package io.bidmachine.plus.mediation

import io.bidmachine.plus.BannerAdSize
import io.bidmachine.plus.mediation.ads.AdType

/** Name of an ad type: `"interstitial"`, `"rewarded"`, `"banner_320x50"`. */
internal fun adTypeName(adType: AdType): String =
    when (adType) {
        AdType.Interstitial -> "interstitial"
        AdType.Rewarded -> "rewarded"
        is AdType.Banner -> "banner_${bannerSizeName(adType.size)}"
    }

/** Banner size name: `"320x50"`, or `"adaptive"`. */
internal fun bannerSizeName(size: BannerAdSize): String =
    when {
        // Adaptive is checked first, so its width and height never reach the name.
        size.isAdaptive -> "adaptive"
        else -> "${size.width}x${size.height}"
    }
