/*
 * Sends the mediation init request and turns its response into MediationSettings. Each call clears
 * the stored session ID and builds a JSON body from the factory's model for the given networks. It
 * then posts that body to mediation/init, stores the returned session ID on success, and maps the
 * config into a wait timeout and per-network adapter JSON.
 */
package io.bidmachine.plus.mediation

import org.json.JSONArray
import org.json.JSONObject

internal class InitRequestLambda(
    private val gateway: AdapterSource,
    private val items: List<AdNetworkInfo>,
) {
    suspend operator fun invoke(): Result<MediationSettings> {
        // Cleared first, so a failed request leaves no session ID from an earlier init.
        gateway.sessionStore.sessionId.set(null)
        val path = "mediation/init"
        val m = gateway.initRequestFactory.create(items)
        val obj = JSONObject().apply {
            put("context", m.context.toJson())
            m.test?.let { put("test", it) }
            put("ad_networks", JSONArray().apply {
                m.adNetworks.forEach { d ->
                    put(JSONObject().apply {
                        d.name?.let { put("name", it) }
                        d.sdkVersion?.let { put("sdk_version", it) }
                        d.adapterVersion?.let { put("adapter_version", it) }
                    })
                }
            })
            m.customData?.let { put("custom_data", JSONObject(it)) }
        }
        val result = gateway.post(path, obj, ::parseInitResponse)
        result.onSuccess { response -> gateway.sessionStore.sessionId.set(response.sessionId) }
        // Timeouts of zero or less become null. Adapters without a network name are dropped, and
        // if two share a name, toMap keeps the later one.
        return result.map { response ->
            MediationSettings(
                flavorWaitTimeoutMs = response.config?.waitTimeoutMs?.toLong()?.takeIf { it > 0 },
                flavorAdapterConfigs = response.config?.adapters.orEmpty().mapNotNull { cfg ->
                    cfg.network?.let { key ->
                        key to AdapterSettings(json = JSONObject(cfg.params.orEmpty()).toString())
                    }
                }.toMap(),
            )
        }
    }

    private fun parseInitResponse(obj: JSONObject): InitResponse {
        return InitResponse.fromJson(obj)
    }
}
