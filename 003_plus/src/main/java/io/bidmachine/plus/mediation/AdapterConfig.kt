package io.bidmachine.plus.mediation

/**
 * Configuration of a single adapter.
 */
data class AdapterConfig(
    val customParamsJson: String,
)
