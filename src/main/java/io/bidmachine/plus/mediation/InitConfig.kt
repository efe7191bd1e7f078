/*
 * Optional adapter timeout plus adapter configs keyed by demand id.
 */
package io.bidmachine.plus.mediation

internal data class InitConfig(
    val adapterTimeoutMs: Long?,
    val adapters: Map<String, AdapterConfig>
)
