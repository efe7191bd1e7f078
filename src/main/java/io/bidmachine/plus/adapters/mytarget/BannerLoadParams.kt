/*
 * Pairs the slot load parameters with the banner size chosen for them.
 */
package io.bidmachine.plus.adapters.mytarget

import io.bidmachine.plus.BannerAdSize

internal data class BannerLoadParams(
    val slot: LoadParams,
    val bannerSize: BannerAdSize,
)
