/*
 * Runs the mediation init call. It builds an init request from loaded values, the test mode,
 * config extras and one descriptor per adapter, and posts it. It then parses the response, stores
 * the returned token, and maps the result to an AuctionRequest2.
 */
package io.bidmachine.plus.mediation

import io.bidmachine.plus.mediation.adapter.Adapter
import org.json.JSONObject

internal class MediationInitRoutine(
    private val owner: ConfigStore,
    private val adapters: List<Adapter>,
) {
    suspend fun run(): Result<AuctionRequest2> {
        // Cleared first, so a failed init leaves no stale token; the token is set again only when
        // parsing succeeds.
        owner.tokenHolder.token.set(null)

        val transport = owner.transport as EventTransport

        val binding = owner.binding
        val values = binding.loader.load()
        val testAds = binding.state.testMode.get()

        val networks =
            adapters.map { adapter ->
                AdapterDescriptor(
                    name = adapter.demandId.demandId,
                    sdkVersion = adapter.adapterInfo.sdkVersion,
                    adapterVersion = adapter.adapterInfo.adapterVersion,
                )
            }
        // Empty extras are sent as null.
        val request =
            InitRequest(
                values = values,
                testAds = testAds,
                networks = networks,
                extras = binding.state.config.extras.takeIf { it.isNotEmpty() },
            )
        // Both a failed post and a parse error, such as a non-String body or bad JSON, end as a
        // failed Result through mapCatching.
        val result = transport.post("mediation/init", request.toJson())
        val auctionResult = result.mapCatching { raw ->
            InitResponseParser.parse(JSONObject(raw as String))
        }
        auctionResult.onSuccess { response ->
            owner.tokenHolder.token.set(response.token)
        }
        // A missing or non-positive timeout becomes null; for example, 0 gives null and 3000 gives
        // 3000L.
        return auctionResult.map { response ->
            val loadingTimeoutMs =
                response.adNetworks?.loadingTimeoutMs?.toLong()?.takeIf { value ->
                    value > 0
                }
            // Networks without a name are dropped, and missing custom params become an empty JSON
            // object string; with a repeated name, toMap keeps the last entry.
            val adapterConfigs =
                (response.adNetworks?.networks ?: emptyList())
                    .mapNotNull { network ->
                        val name = network.name ?: return@mapNotNull null
                        val customParamsValue = network.customParams ?: emptyMap()
                        name to AdapterConfig(jsonObject = JSONObject(customParamsValue).toString())
                    }
                    .toMap()
            AuctionRequest2(loadingTimeoutMs = loadingTimeoutMs, adapters = adapterConfigs)
        }
    }
}
