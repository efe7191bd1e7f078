package io.bidmachine.plus.mediation

import kotlin.collections.hashSetOf

/**
 * Monitor configuration with an optional [name] and [report] flag.
 */
internal data class MonitorConfig(
    val name: String?,
    val report: Boolean?,
) {
    /**
     * The only keys a monitor config may contain.
     */
    companion object {
        internal val keys: Set<String> = hashSetOf("name", "report")
    }
}
