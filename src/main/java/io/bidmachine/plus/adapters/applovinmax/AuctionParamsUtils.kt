/*
 * Builds MAX auction params from an AdAuctionParamSource's ad unit. The ad unit id comes from its
 * extra JSON, string parameters come from the parameters object inside it, and the price floor is
 * added as a plain decimal string under a fixed key.
 */
package io.bidmachine.plus.adapters.applovinmax

import io.bidmachine.plus.mediation.adapter.AdAuctionParamSource
import io.bidmachine.plus.mediation.adapter.AdAuctionParams
import io.bidmachine.plus.mediation.auction.models.AdUnit
import java.math.BigDecimal
import org.json.JSONObject

internal fun AdAuctionParamSource.bannerAuctionParams(): Result<AdAuctionParams> =
    invoke {
        // The floor entry is added last, so it replaces any same-key entry from parameters. Its
        // value is null when the ad unit has no pricefloor.
        MaxBannerAuctionParams(
            adUnit,
            // Throws when the ad unit carries no ad_unit_id.
            adUnit.requireAdUnitId(),
            adUnit.extraParameters() + ("jC7Fp" to adUnit.bidFloorParam()),
            bannerSize,
            activity,
        )
    }

internal fun AdAuctionParamSource.fullscreenAuctionParams(): Result<AdAuctionParams> =
    invoke {
        MaxFullscreenAuctionParams(
            activity,
            adUnit,
            adUnit.requireAdUnitId(),
            adUnit.extraParameters() + ("jC7Fp" to adUnit.bidFloorParam()),
        )
    }

private fun AdUnit.requireAdUnitId(): String =
    extra
        ?.optString("ad_unit_id")
        ?.takeIf { it.isNotBlank() }
        ?: throw IllegalArgumentException(
            "AdUnit $uid carries no ad_unit_id",
        )

private fun AdUnit.extraParameters(): Map<String, String> {
    // A missing extra or parameters object gives an empty map, and parameterEntry skips blank
    // values.
    val parameters = extra?.optJSONObject("parameters") ?: return emptyMap()
    return parameters
        .keys()
        .asSequence()
        .mapNotNull(parameters::parameterEntry)
        .toMap()
}

/**
 * Parses the value's string form into BigDecimal, then strips zeros without exponent notation:
 * 1.50 gives 1.5, 2.0 gives 2, 1.0E-7 gives 0.0000001.
 */
private fun AdUnit.bidFloorParam(): String? = pricefloor
    ?.let { BigDecimal(it.toString()) }
    ?.stripTrailingZeros()
    ?.toPlainString()

private fun JSONObject?.parameterEntry(key: String): Pair<String, String>? {
    val value = this?.optString(key)?.takeIf { it.isNotBlank() } ?: return null
    return key to value
}
