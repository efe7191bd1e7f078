/*
 * Performs the mediation init call. The body is built from the request context, a test flag, each
 * adapter's network name and versions, and any global extras, then posted to mediation/init.
 * Response text that fails to parse turns into a failed Result through mapCatching. On success,
 * the response's context id is stored and an InitConfig is returned with a timeout and per-network
 * adapter configs.
 */
package io.bidmachine.plus.mediation

import io.bidmachine.plus.mediation.adapter.Adapter
import kotlin.collections.emptyList
import kotlin.collections.emptyMap
import kotlin.collections.toMap
import org.json.JSONArray
import org.json.JSONObject

// Calls mediation/init, parses the response, stores the context id and returns the extracted config.
internal class MediationInitCoroutine(
    private val owner: RtbRepository,
    private val adapters: List<Adapter>,
) {
    suspend fun run(): Result<InitConfig> {
        // Clearing the context id first means a failed init leaves none from an earlier session.
        owner.sessionHolder.reference.set(null)
        val client = owner.httpClient
        val config = owner.configProvider
        val ctx = config.extras.buildRequestInfo()
        val ad_networks = adapters.map {
            AdNetworkInfo(
                name = it.demandId.demandId,
                sdkVersion = it.adapterInfo.sdkVersion,
                adapterVersion = it.adapterInfo.adapterVersion,
            )
        }
        val custom_data = config.response.globalExtras.extras.takeIf { it.isNotEmpty() }

        // Request body for mediation/init
        val body = JSONObject().apply {
            put("context", ctx.toJson())
            put("test", config.response.destroyed.get())
            put("ad_networks", JSONArray().apply {
                ad_networks.forEach { n ->
                    put(JSONObject().apply {
                        n.name?.let { put("name", it) }
                        n.sdkVersion?.let { put("sdk_version", it) }
                        n.adapterVersion?.let { put("adapter_version", it) }
                    })
                }
            })
            if (custom_data != null) {
                put("custom_data", JSONObject(custom_data))
            }
        }
        val result = client.postJson("mediation/init", body).mapCatching { text ->
            InitResponseParser.parseInitResponse(JSONObject(text as String))
        }
        return result.map { resp ->
            owner.sessionHolder.reference.set(resp.contextId)
            // A missing timeout, or one of zero or less, becomes null, and networks without a name
            // are dropped.
            InitConfig(
                adapterTimeoutMs = resp.adNetworks?.loadingTimeoutMs?.toLong()?.takeIf { it > 0 },
                adapters = (resp.adNetworks?.networks ?: emptyList()).mapNotNull { net ->
                    net.name?.let { name ->
                        val map = net.customParams ?: emptyMap()
                        // A missing customParams map becomes an empty JSON object, so the config
                        // string is "{}".
                        name to AdapterConfig(JSONObject(map).toString())
                    }
                }.toMap(),
            )
        }
    }
}
