package io.bidmachine.plus.mediation

import io.bidmachine.plus.BannerAdSize
import io.bidmachine.plus.mediation.ads.AdType

/**
 * Converts [AdType] to a human-readable string name.
 * Pure utility — no state dependency.
 */
internal object AdTypeFormatter {
    /**
     * A 320x50 banner yields "banner_320x50"; any adaptive size yields "banner_adaptive".
     */
    fun adTypeName(type: AdType): String = when (type) {
        is AdType.Banner -> "banner_${bannerSizeName(type.size)}"
        AdType.Interstitial -> "interstitial"
        AdType.Rewarded -> "rewarded"
    }

    fun bannerSizeName(size: BannerAdSize): String {
        return if (size.isAdaptive) "adaptive"
        else "${size.width}x${size.height}"
    }
}
