/*
 * Carries an adapter's custom parameters as one raw JSON string.
 */
package io.bidmachine.plus.mediation

data class AdapterConfig(val customParamsJson: String)
