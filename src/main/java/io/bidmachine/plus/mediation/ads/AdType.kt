package io.bidmachine.plus.mediation.ads

import io.bidmachine.plus.BannerAdSize

/**
 * Format of an auction; [code] names it in keys and in the server's paths.
 */
sealed class AdType(val code: String) {
    object Interstitial : AdType("interstitial")
    object Rewarded : AdType("rewarded")
    /**
     * Every banner size shares the code "banner", so the code alone does not tell two banner sizes
     * apart.
     */
    data class Banner(val size: BannerAdSize) : AdType("banner")

    override fun toString(): String = code
}
