/*
 * Describes one server call by key, CallType, timeout in milliseconds and fallback flag.
 */
package io.bidmachine.plus.mediation

data class AskServerCall(
    val key: String,
    val type: CallType,
    val timeoutMs: Int,
    val fallback: Boolean,
    ) {
    companion object {
        /**
         * JvmField exposes this set to Java as a static field.
         */
        @JvmField
        val KNOWN_KEYS = hashSetOf("key", "type", "timeout_ms", "fallback")
        private val ALL_KEYS = hashSetOf("key", "type", "timeout_ms", "fallback")
        }
}
