/*
 * Serializes one SDK event request into the JSON that SendEventLambda posts. toJson writes the
 * envelope fields and hands the body to bodyToJson. bodyToJson picks the event variant with a when
 * and builds its nested objects and arrays. Optional values are added only when present, so absent
 * data gives missing keys rather than JSON nulls. Every variant carries a type tag and
 * tree_context, and all except ad_request also carry context.
 */
package io.bidmachine.plus.mediation

import org.json.JSONArray
import org.json.JSONObject

/**
 * contextId, eventTs and body always reach the JSON, while placementId appears only when it is
 * non-null.
 */
internal data class SdkEventRequest(
    val contextId: String,
    val eventTs: Long,
    val body: AdEvent,
    val placementId: String?,
    val customData: Map<String, Any?>? = null,
) {

    /**
     * The when has no else branch, so it compiles only while it covers every AdEvent subtype; a
     * new subtype needs its own case here.
     */
    private fun bodyToJson(event: AdEvent): JSONObject = when (event) {
        is ImpressionAction -> JSONObject().apply {
            put("type", "impression")
            put("tree_context", event.event.treeContext.toJson())
            put("context", event.event.context.toJson())
            put(
                "payload",
                JSONObject().apply {
                    put("paid_price", event.event.payload.paidPrice)
                    put("paid_revenue", event.event.payload.paidRevenue)
                    // The precision is written through its value property rather than as the
                    // object itself.
                    put("revenue_precision", event.event.payload.revenuePrecision.value)
                }
            )
        }

        is ClickAction -> JSONObject().apply {
            put("type", "click")
            put("tree_context", event.event.treeContext.toJson())
            put("context", event.event.context.toJson())
        }

        is FinishEvent2 -> JSONObject().apply {
            put("type", "finish")
            put("tree_context", event.event.treeContext.toJson())
            put("context", event.event.context.toJson())
        }

        is RewardedEvent2 -> JSONObject().apply {
            put("type", "rewarded")
            put("tree_context", event.event.treeContext.toJson())
            put("context", event.event.context.toJson())
            put(
                "payload",
                JSONObject().apply {
                    // Each reward field is added only when non-null, so the payload can be an
                    // empty object when both amount and label are missing.
                    event.event.payload.rewardAmount?.let { put("reward_amount", it) }
                    event.event.payload.rewardLabel?.let { put("reward_label", it) }
                }
            )
        }

        is ShowEventValue -> JSONObject().apply {
            put("type", "show")
            put("tree_context", event.event.treeContext.toJson())
            put("context", event.event.context.toJson())
        }

        is AdRequestEvent2 -> JSONObject().apply {
            // This is the only variant without a context key; its payload carries the auction
            // stats instead.
            put("type", "ad_request")
            put("tree_context", event.event.treeContext.toJson())
            put(
                "payload",
                JSONObject().apply {
                    put(
                        "stats",
                        JSONObject().apply {
                            // Status, like the other enum-like fields in this body, is serialized
                            // through its value property.
                            put("status", event.event.payload.stats.status.value)
                            put("started_ts", event.event.payload.stats.startedTs)
                            put("finished_ts", event.event.payload.stats.finishedTs)
                            put(
                                "ad_units",
                                JSONArray().apply {
                                    // One object is written per ad unit, in list order, and an
                                    // empty list still yields an empty ad_units array.
                                    event.event.payload.stats.adUnits.forEach { item ->
                                        put(
                                            JSONObject().apply {
                                                put("round_id", item.roundId)
                                                put("demand_id", item.demandId)
                                                put("ad_unit_uid", item.adUnitUid)
                                                put("price", item.price)
                                                put("status", item.status.value)
                                                // roundNumber is narrowed with toInt() before
                                                // writing, so it is serialized as an int.
                                                put("round_number", item.roundNumber.toInt())
                                                // The error message and token timestamps are omitted
                                                // when null, while both fill timestamps are always
                                                // written.
                                                item.errorMessage?.let { put("error_message", it) }
                                                item.tokenStartTs?.let { put("token_start_ts", it) }
                                                item.tokenFinishTs?.let { put("token_finish_ts", it) }
                                                put("fill_start_ts", item.fillStartTs)
                                                put("fill_finish_ts", item.fillFinishTs)
                                            }
                                        )
                                    }
                                }
                            )
                            put(
                                "rounds",
                                JSONArray().apply {
                                    // One object is written per round, and only round_id and
                                    // outcome are unconditional.
                                    event.event.payload.stats.rounds.forEach { item ->
                                        put(
                                            JSONObject().apply {
                                                put("round_id", item.roundId)
                                                put("outcome", item.outcome.value)
                                                item.roundNumber?.let { put("round_number", it) }
                                                item.treePath?.let { put("tree_path", it) }
                                                item.startedTs?.let { put("started_ts", it) }
                                                item.finishedTs?.let { put("finished_ts", it) }
                                                // stopReason is written as its value and left out
                                                // when null.
                                                item.stopReason?.let { put("stop_reason", it.value) }
                                            }
                                        )
                                    }
                                }
                            )
                            // The conditions key appears only when the list is non-null; an empty
                            // list still produces an empty array.
                            event.event.payload.stats.conditions?.let { conditions ->
                                put(
                                    "conditions",
                                    JSONArray().apply {
                                        conditions.forEach { item ->
                                            put(
                                                JSONObject().apply {
                                                    put("condition_id", item.conditionId)
                                                    put("round_number", item.roundNumber)
                                                    // goto holds either the literal END for GotoEnd or
                                                    // the target's own string.
                                                    put(
                                                        "goto",
                                                        when (val gotoValue = item.gotoTarget) {
                                                            is GotoEnd -> "END"
                                                            is StringValue -> gotoValue.value
                                                        }
                                                    )
                                                    // calculated_value keeps the variant's JSON type
                                                    // (boolean, number or string) and is omitted when
                                                    // calculated is null.
                                                    item.calculated?.let { calculated ->
                                                        put(
                                                            "calculated_value",
                                                            when (calculated) {
                                                                is CalculatedBoolean -> calculated.value
                                                                is CalculatedDouble -> calculated.value
                                                                is StringValue2 -> calculated.value
                                                            }
                                                        )
                                                    }
                                                    // pricefloor is optional, but evaluated_ts on the
                                                    // next line is always present.
                                                    item.pricefloor?.let { put("pricefloor", it) }
                                                    put("evaluated_ts", item.evaluatedTs)
                                                }
                                            )
                                        }
                                    }
                                )
                            }
                        }
                    )
                    // tree_path sits beside stats inside the payload and is omitted when null.
                    event.event.payload.treePath?.let { put("tree_path", it) }
                }
            )
        }
    }

    /**
     * Exceptions thrown while building propagate to the caller; org.json, for example, rejects a
     * NaN or infinite double. SendEventLambda turns such an exception into a failed Result.
     */
    fun toJson(): JSONObject = JSONObject().apply {
        put("context_id", contextId)
        put("event_ts", eventTs)
        put("body", bodyToJson(body))
        // placement_id is left out entirely rather than written as null.
        placementId?.let { put("placement_id", it) }
    }

    companion object {
        /**
         * requiredKeys lists exactly the three keys toJson always writes, and allowedKeys adds
         * placement_id and custom_data.
         */
        private val requiredKeys = hashSetOf("context_id", "event_ts", "body")
        private val allowedKeys = hashSetOf("context_id", "event_ts", "body", "placement_id", "custom_data")
    }
}
