package io.bidmachine.plus.adapters.applovinmax

import com.applovin.mediation.MaxAdWaterfallInfo
import org.json.JSONArray
import org.json.JSONObject

/**
 * Writes a MAX waterfall as a JSON string for the extras of a filled ad and for error diagnostics.
 */
object WaterfallSerializer {

    /**
     * A JSON failure only cuts the object short; latencies are in whole seconds.
     */
    @JvmStatic
    fun serialize(waterfall: MaxAdWaterfallInfo): String = JSONObject().apply {
        // runCatching swallows a JSON failure, and fields put before it stay in the output.
        runCatching {
            // putOpt skips a null name.
            putOpt("waterfall_name", waterfall.name)
            putOpt("waterfall_test_name", waterfall.testName)
            // Integer division: 1999 ms becomes 1.
            put("waterfall_latency", waterfall.latencyMillis / 1000L)
            put("network_responses", JSONArray().apply {
                // A null response list writes an empty array.
                waterfall.networkResponses?.forEach { put(MaxNetworkResponseJson.toJson(it)) }
            })
        }
    }.toString()
}
