/*
 * Carries the inputs of a placement request. Only context and placementId are non-nullable, which
 * matches the two keys the companion marks as required.
 */
package io.bidmachine.plus.mediation

internal data class GetRequest(
    val context: RtbContext,

    val placementId: String,

    val contextId: String?,

    val adFormat: AdFormatOptions?,

    val customData: Map<*, *>? = null,
) {

    companion object {

        private const val contextKey = "context"
        private const val placementIdKey = "placement_id"
        private const val contextIdKey = "context_id"
        private const val adFormatKey = "ad_format"
        private const val customDataKey = "custom_data"

        val requiredKeys = hashSetOf(contextKey, placementIdKey)
        /**
         * Lists every recognised key, including the three that may be absent.
         */
        val allKeys = hashSetOf(contextKey, placementIdKey, contextIdKey, adFormatKey, customDataKey)
    }
}
