/*
 * Sends one RTB auction request for a placement and decodes the reply. invoke copies the request
 * with the session key as contextId and builds the JSON body with buildPayload. It posts that body
 * to "mediation/rtb/" followed by the format's URL segment. On success it parses the reply, sets a
 * default pricing mode on each ad unit and decodes the result. Any exception thrown while parsing
 * or decoding turns into a failed Result through mapCatching.
 */
package io.bidmachine.plus.mediation

import org.json.JSONObject

internal class RtbAuctionLambda(
    private val request: RtbRequest,
    private val repository: RtbRepository,
    private val placement: AdFormat,
) {

    suspend operator fun invoke(): Result<RtbResponse> {
        // copy changes only contextId in a new object; the caller's request stays as it was.
        val sessionKey = repository.sessionHolder.reference.get().orEmpty()
        val currentContext = request.copy(contextId = sessionKey)
        val endpoint = "mediation/rtb/" + placement.urlSegment
        val payload = buildPayload(currentContext)
        return repository.httpClient.postJson(endpoint, payload)
            .mapCatching { json ->
                val response = JSONObject(json as String)
                // Normalizes the pricing mode of every ad unit before decoding.
                response.optJSONArray("ad_units")?.let { adUnits ->
                    for (index in 0 until adUnits.length()) {
                        // Entries that are not objects, or have no pricing object, are skipped;
                        // only pricing blocks that exist are touched.
                        adUnits.optJSONObject(index)?.optJSONObject("pricing")?.let { pricing ->
                            ConfigDefaults.applyDefault(pricing, "mode", "fixed", CaseInsensitiveLookup::find)
                        }
                    }
                }
                // Decoding comes last, so the decoder sees the adjusted pricing blocks.
                RtbResponseDecoder.decodeRtbResponse(response)
            }
    }

    private fun buildPayload(request: RtbRequest): JSONObject {
        val json = JSONObject()
        json.put("context_id", request.contextId)
        json.put("auction_id", request.auctionId)
        json.put("tree_id", request.treeId)
        json.put("tree_version", request.treeVersion)
        json.put("round_id", request.roundId)
        val demandsJson = JSONObject()
        // Each demand becomes a key whose object holds its status value and, only when present,
        // its token.
        request.demands.forEach { (demand, hist) ->
            demandsJson.put(
                demand,
                JSONObject().apply {
                    put("status", hist.status.value)
                    hist.token?.let { put("token", it) }
                },
            )
        }
        json.put("demands", demandsJson)
        // Optional fields are left out when null instead of being sent as JSON null.
        request.treePath?.let { json.put("tree_path", it) }
        request.tmax?.let { json.put("tmax", it) }
        request.pricefloor?.let { json.put("pricefloor", it) }
        request.orientation?.let { json.put("orientation", it.value) }
        return json
    }
}
