/*
 * Fetches a mediation tree for one placement and ad type from the adapter source and returns the
 * parsed response. invoke reads the current context and the stored context id, builds a JSON body,
 * and hands fetch a parser that first sanitizes the raw JSON in place and then parses and
 * validates it. On success the response's context id replaces the stored one, so the next fetch
 * sends it. A failed fetch leaves the stored id unchanged.
 */
package io.bidmachine.plus.mediation

import org.json.JSONArray
import org.json.JSONObject
import kotlin.text.equals

class MediationFetchLambda(
    private val client: AdapterSource,
    private val placementId: String,
    private val adFormat: AdFormatInfo?,
    private val placement: AdType
) {
    suspend fun invoke(): Result<GetResponse> {
        val ctx = client.contextProvider.getContext()
        // Read before the request is sent, and overwritten after a successful fetch below.
        val contextId = client.contextIdHolder.contextId.get()
        val request = MediationRequest(
            context = ctx,
            placementId = placementId,
            contextId = contextId,
            adFormat = adFormat
        )
        val path = "mediation/get/${placement.apiName}"
        val body = JSONObject().apply {
            put("context", ctx.toJson())
            put("placement_id", placementId)
            // context_id is omitted, not sent as null, when no id is stored.
            contextId?.let { put("context_id", it) }
            // When adFormat is present, ad_format is always sent, as an empty object if there is
            // no banner; each banner field is written only when non-null.
            adFormat?.let { af ->
                val afTypes = JSONObject()
                af.banner?.let { b ->
                    val bn = JSONObject()
                    b.width?.let { bn.put("width", it) }
                    b.height?.let { bn.put("height", it) }
                    b.isAdaptive?.let { bn.put("is_adaptive", it) }
                    afTypes.put("banner", bn)
                }
                put("ad_format", afTypes)
            }
        }
        val result = client.fetch(path, body) { respJson -> sanitizeMediationResponse(respJson) }
        result.onSuccess { resp ->
            client.contextIdHolder.contextId.set(resp.contextId)
        }
        return result
    }

    companion object {
        // Applies defaults to unknown enum values and drops unsupported match rules before parsing.
        private fun sanitizeMediationResponse(obj: JSONObject): GetResponse {
            obj.optJSONObject("tree")?.let { tree ->
                JsonDefaultsApplier.apply(
                    tree, "status", "disabled",
                    TreeDefaultStatusRule(TreeDefaultsHolder.defaults)
                )
                tree.optJSONArray("rounds")?.let { rounds ->
                    for (i in 0 until rounds.length()) {
                        val round = rounds.optJSONObject(i) ?: continue
                        // Only rounds whose type is cpm in any letter case, such as "CPM", get
                        // execution and unit pricing defaults; other rounds pass through
                        // unchanged.
                        if (round.optString("type").equals("cpm", ignoreCase = true)) {
                            JsonDefaultsApplier.apply(
                                round, "execution", "sequential",
                                SequentialExecutionRule(SequentialExecutionHolder.defaults)
                            )
                            round.optJSONArray("units")?.let { units ->
                                for (j in 0 until units.length()) {
                                    units.optJSONObject(j)?.optJSONObject("pricing")?.let { pricing ->
                                        JsonDefaultsApplier.apply(
                                            pricing, "mode", "fixed",
                                            PricingModeRule(PricingHolder.defaults)
                                        )
                                    }
                                }
                            }
                        }
                    }
                }
                tree.optJSONArray("conditions")?.let { conds ->
                    for (ci in 0 until conds.length()) {
                        // Non-object entries are skipped rather than failing the whole pass.
                        val cond = conds.optJSONObject(ci) ?: continue
                        cond.optJSONObject("loop")?.let {
                            JsonDefaultsApplier.apply(
                                it, "delay_strategy", "fixed",
                                LoopDelayRule(LoopDefaultsHolder.defaults)
                            )
                        }
                        cond.optJSONObject("stop_conditions")?.let {
                            JsonDefaultsApplier.apply(
                                it, "mode", "any_of",
                                ModeRule(MediationType.defaults)
                            )
                        }
                        cond.optJSONArray("cases")?.let { cases ->
                            for (cj in 0 until cases.length()) {
                                val c = cases.optJSONObject(cj) ?: continue
                                c.optJSONObject("match")?.let { match ->
                                    val field = match.opt("field") as? String
                                    val op = match.opt("op") as? String
                                    // A match is only dropped when both field and op are strings
                                    // and one of them is unknown to its registry. For example,
                                    // {"field":"x","op":"eq"} with no field "x" registered loses
                                    // its whole match, while a match lacking op is kept for the
                                    // parser.
                                    if (field != null && op != null) {
                                        if (MatchFieldRegistry.find(field) == null) {
                                            c.remove("match")
                                        } else if (MatchOpRegistry.find(op) == null) {
                                            c.remove("match")
                                        }
                                    }
                                }
                                // Looked up again because the block above may have removed match;
                                // an unknown ask_server type removes only ask_server, and a
                                // missing type keeps it.
                                c.optJSONObject("match")?.let { match ->
                                    match.optJSONObject("ask_server")?.let { ask ->
                                        val type = ask.opt("type") as? String
                                        if (type != null && AskTypeRegistry.find(type) == null) {
                                            match.remove("ask_server")
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Parsing sees the JSON only after these in-place edits, and the parsed response is
            // passed through TreeValidator before fetch receives it.
            return TreeValidator.validateTree(GetResponseParser.parseGetResponse(obj))
        }
    }
}
