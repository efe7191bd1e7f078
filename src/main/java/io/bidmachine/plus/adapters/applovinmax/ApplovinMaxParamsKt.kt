/*
 * Builds MAX auction parameters from an AdAuctionParamSource. Both builders read the ad unit id
 * from the ad unit's extra JSON, collect its non-blank parameters and add the formatted price
 * floor under a fixed key. The builder is then passed to the source's invoke to produce the
 * Result.
 */
package io.bidmachine.plus.adapters.applovinmax

import io.bidmachine.plus.mediation.adapter.AdAuctionParamSource
import io.bidmachine.plus.mediation.adapter.AdAuctionParams
import io.bidmachine.plus.mediation.auction.models.AdUnit
import java.math.BigDecimal
import org.json.JSONObject

/**
 * Builds the banner [AdAuctionParams] for an Applovin MAX slot.
 */
val AdAuctionParamSource.banner: Result<AdAuctionParams> get() = invoke(AdAuctionParamSource::buildBannerParams)

/**
 * Builds the fullscreen [AdAuctionParams] for an Applovin MAX slot.
 */
val AdAuctionParamSource.fullscreen: Result<AdAuctionParams> get() = invoke(AdAuctionParamSource::buildFullscreenParams)

/**
 * Throws IllegalArgumentException when extra is null or ad_unit_id is missing or blank.
 */
private val AdUnit.adUnitId: String
    get() = extra?.optString("ad_unit_id")?.takeIf { it.isNotBlank() }
        ?: throw IllegalArgumentException("AdUnit $uid carries no ad_unit_id")

private fun AdUnit.getExtraParameters(): Map<String, String> {
    return extra?.optJSONObject("parameters")?.let { it.keys().asSequence().mapNotNull { key -> it.optParameterPair(key) }.toMap() }
        ?: emptyMap()
}

private fun JSONObject.optParameterPair(key: String): Pair<String, String>? =
    optString(key).takeIf { it.isNotBlank() }?.let { key to it }

/** The price floor as a plain decimal string without trailing zeros, or null when absent. */
private fun AdUnit.getPricePollValue(): String? =
    pricefloor?.let { BigDecimal(it.toString()).stripTrailingZeros().toPlainString() }

/**
 * The floor pair is added last, so it overrides a same-named entry from parameters. The floor goes
 * through toString before BigDecimal to keep the double's short form: 100.0 yields "100" and 1.50
 * yields "1.5".
 */
private fun AdAuctionParamSource.buildBannerParams(): MaxBannerAuctionParams = MaxBannerAuctionParams(
    adUnit,
    adUnit.adUnitId,
    adUnit.getExtraParameters() + ("jC7Fp" to adUnit.getPricePollValue()),
    bannerSize,
    activity
)

private fun AdAuctionParamSource.buildFullscreenParams(): MaxFullscreenAuctionParams = MaxFullscreenAuctionParams(
    activity,
    adUnit,
    adUnit.adUnitId,
    adUnit.getExtraParameters() + ("jC7Fp" to adUnit.getPricePollValue()),
)
