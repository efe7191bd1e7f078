/*
 * Wraps an adapter's custom parameters, kept as a raw JSON string.
 */
package io.bidmachine.plus.mediation

internal data class AdapterConfig(val customParamsJson: String)
