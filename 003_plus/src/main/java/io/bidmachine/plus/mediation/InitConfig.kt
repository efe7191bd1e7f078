package io.bidmachine.plus.mediation

/**
 * Adapter timeout and per-adapter configuration.
 */
data class InitConfig(
    val adapterTimeoutMs: Long?,
    val adapters: Map<String, AdapterConfig>,
)
