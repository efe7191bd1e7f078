/*
 * Holds an ad request: context and placement id are required, while context id, ad format and
 * custom data may be null.
 */
package io.bidmachine.plus.mediation

public data class GetRequest(
    public val context: AdContext,
    public val placementId: String,
    public val contextId: String?,
    public val adFormat: AdFormat?,
    public val customData: Map<String, Any?>? = null,
) {

    private companion object {
        val requiredKeys = hashSetOf("context", "placement_id")
        /**
         * Known keys add the three optional fields to the two required ones.
         */
        val knownKeys = hashSetOf("context", "placement_id", "context_id", "ad_format", "custom_data")
    }
}
