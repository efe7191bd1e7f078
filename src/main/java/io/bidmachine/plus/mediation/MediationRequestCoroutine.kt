package io.bidmachine.plus.mediation

import org.json.JSONObject

/**
 * Coroutine that fetches the mediation configuration for a placement.
 * Builds the request body, sends it via [JsonPostClient.postJson] and
 * decodes the response on success; the returned context id is stored
 * for later requests.
 */
internal class MediationRequestCoroutine(
    private val owner: RtbRepository,
    private val placementId: String,
    private val formatOptions: AdFormatOptions?,
    private val adFormat: AdFormat,
) {
    /**
     * Fires a single `get` request. Returns [Result.success] with the
     * decoded [GetResponse], or [Result.failure] carrying the request or
     * decoding error.
     */
    suspend fun run(): Result<GetResponse> {
        // The context id is read once here, so a concurrent request that stores a new id does not
        // change this body.
        val ctx: RtbContext = owner.configProvider.extras.buildRequestInfo()
        val contextId: String? = owner.sessionHolder.reference.get()
        val request = GetRequest(
            context = ctx,
            placementId = placementId,
            contextId = contextId,
            adFormat = formatOptions,
        )

        val body = JSONObject().apply {
            put("context", ctx.toJson())
            put("placement_id", placementId)
            // Omitted rather than sent as null when no earlier response has stored an id.
            contextId?.let { put("context_id", it) }
            // Only the banner part of the format options is encoded; a null banner yields an empty
            // "ad_format" object.
            formatOptions?.let { at ->
                put("ad_format", JSONObject().apply {
                    at.banner?.let { b ->
                        put("banner", JSONObject().apply {
                            b.width?.let { put("width", it) }
                            b.height?.let { put("height", it) }
                            b.isAdaptive?.let { put("is_adaptive", it) }
                        })
                    }
                })
            }
        }

        val rawResult = owner.httpClient.postJson(
            "mediation/get/${adFormat.urlSegment}",
            body,
        )

        val decoded: Result<GetResponse> = rawResult.fold(
            onSuccess = { raw ->
                runCatching {
                    // Parsing, defaulting, decoding and validation all run inside runCatching, so
                    // any of them failing becomes a failure result instead of a throw.
                    val json = JSONObject(raw as String)
                    // Apply the fallback defaults to the tree before decoding.
                    ConfigDefaults.applyTreeDefaults(json)
                    TreeValidator.validateTree(GetResponseDecoder.decodeGetResponse(json))
                }
            },
            onFailure = { Result.failure(it) },
        )

        // The stored context id is replaced only after a fully decoded and validated response; a
        // failed request keeps the previous id.
        if (decoded.isSuccess) {
            val resp = decoded.getOrThrow()
            owner.sessionHolder.reference.set(resp.contextId)
        }
        return decoded
    }
}
