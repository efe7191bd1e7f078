/*
 * Sends an RTB request for one placement and parses the reply. invoke builds a JSON payload from
 * the request ids and each demand's status and optional token. It adds optional fields only when
 * they are set and posts the payload to a path built from the placement value. Transport failures
 * are returned unchanged.
 */
package io.bidmachine.plus.mediation

import org.json.JSONObject

internal class RtbRequestLambda(
    private val request: RtbRequest,
    private val configStore: ConfigStore,
    private val placement: AdKind,
) {
    suspend fun invoke(): Result<RtbResponse> {
        val contextId = configStore.contextHolder.contextId.get().orEmpty()
        // Shadows the field, so every later read sees the context id just fetched, or an empty
        // string when none is set.
        val request = request.copy(contextId = contextId)
        val payload = JSONObject()
        payload.put("context_id", contextId)
        payload.put("auction_id", request.auctionId)
        payload.put("tree_id", request.treeId)
        payload.put("tree_version", request.treeVersion)
        payload.put("round_id", request.roundId)
        val demands = JSONObject()
        for ((key, demand) in request.demands) {
            val demandJson = JSONObject()
            demandJson.put("status", demand.status.value)
            demand.token?.let { demandJson.put("token", it) }
            demands.put(key, demandJson)
        }
        payload.put("demands", demands)
        request.treePath?.let { payload.put("tree_path", it) }
        request.tmax?.let { payload.put("tmax", it) }
        request.pricefloor?.let { payload.put("pricefloor", it) }
        request.orientation?.let { payload.put("orientation", it.value) }
        request.roundNumber?.let { payload.put("round_number", it) }
        val result = configStore.transport.post(
            "mediation/rtb/${placement.value}",
            payload,
        )
        return result.fold(
            onSuccess = { body ->
                runCatching {
                    val json = JSONObject(body)
                    // Each ad unit's pricing object is adjusted in the parsed JSON before parsing,
                    // and entries that are not objects are skipped.
                    json.optJSONArray("ad_units")?.let { adUnits ->
                        for (index in 0 until adUnits.length()) {
                            // Unknown pricing modes fall back to "fixed"
                            adUnits.optJSONObject(index)?.optJSONObject("pricing")?.let { pricing ->
                                pricing.coerceMapJsonFields("mode", "fixed", PricingMode.Companion::fromValue)
                            }
                        }
                    }
                    // Parsing runs after the pricing pass, so it sees the adjusted ad units. A
                    // malformed body or a parse error becomes a failed Result through runCatching.
                    json.parseRtbResponse()
                }
            },
            onFailure = { error ->
                Result.failure(error)
            },
        )
    }
}
