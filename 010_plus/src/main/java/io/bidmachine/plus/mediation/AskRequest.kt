/*
 * Carries one ask request's context id, key, type and optional params.
 */
package io.bidmachine.plus.mediation

data class AskRequest(
    val contextId: String?,
    val key: String?,
    val type: AskType?,
    val params: Map<String, Any?>? = null,
) {
    companion object {
        internal val requiredProps: HashSet<String> = hashSetOf("context_id", "key", "type")
        /**
         * Only "params" is allowed but not required.
         */
        internal val allProps: HashSet<String> = hashSetOf("context_id", "key", "type", "params")
    }
}
