/*
 * Converts a MAX ad reported by the SDK into a FilledAd. The price becomes CPM and revenue
 * precision becomes an enum. Descriptive fields are flattened into a string map, with the
 * waterfall serialized as a JSON string. The JvmName exposes these functions to Java as static
 * members of MaxAdMapper.
 */
@file:JvmName("MaxAdMapper")

package io.bidmachine.plus.adapters.applovinmax

import com.applovin.mediation.MaxAd
import io.bidmachine.plus.RevenuePrecision
import io.bidmachine.plus.mediation.adapter.DemandId
import io.bidmachine.plus.mediation.ads.FilledAd
import org.json.JSONArray
import org.json.JSONObject

internal fun MaxAd.toFilledAd(billingId: DemandId, countryCode: String?): FilledAd {
    val filledDemandId = billingId.demandId
    // For example, revenue 0.0025 gives a cpm of 2.5.
    val cpm = revenue * 1000  // convert from revenue (per ad) to CPM (per 1000 ad)
    // A blank or null DSP name is passed on as null.
    val dspName = dspName.takeIf { !it.isNullOrBlank() }
    // exact and publisher_defined both count as Exact; any other string, or null, becomes Unknown.
    val revenuePrecision = when (revenuePrecision) {
        "exact", "publisher_defined" -> RevenuePrecision.Exact
        "estimated" -> RevenuePrecision.Estimated
        else -> RevenuePrecision.Unknown
    }
    val extra = buildMap<String, String> {
        putIfNotBlank("ad_unit_id",          adUnitId)
        putIfNotBlank("ad_format",           format?.label)
        putIfNotBlank("placement",           placement)
        putIfNotBlank("network_name",        networkName)
        putIfNotBlank("network_placement",   networkPlacement)
        putIfNotBlank("creative_id",         creativeId)
        putIfNotBlank("ad_review_creative_id", adReviewCreativeId)
        putIfNotBlank("dsp_id",              dspId)
        // A latency of zero or less is left out.
        putIfNotBlank("request_latency_ms",  requestLatencyMillis.takeIf { it > 0 }?.toString())
        putIfNotBlank("country_code",        countryCode)
        putIfNotBlank("waterfall",           waterfall?.let { wf ->
            JSONObject().apply {
                // A failure while filling the JSON is swallowed, and whatever was put before it is
                // kept. The string is at least {}, so the key is present whenever the ad has a
                // waterfall. Latency goes from milliseconds to whole seconds, so 1500 becomes 1.
                runCatching {
                    putOpt("waterfall_name", wf.name)
                    putOpt("waterfall_test_name", wf.testName)
                    put("waterfall_latency", wf.latencyMillis / 1000L)
                    put("network_responses", JSONArray().apply {
                        wf.networkResponses?.forEach {
                            put(MaxNetworkResponseJson.toJson(it))
                        }
                    })
                }
            }.toString()
        })
    }
    return FilledAd(filledDemandId, cpm, dspName, revenuePrecision, extra)
}

/**
 * Skips null and blank values, leaving any earlier entry for the key unchanged.
 */
private fun MutableMap<String, String>.putIfNotBlank(key: String, value: String?) {
    val actual = value?.takeIf(String::isNotBlank) ?: return
    this[key] = actual
}
