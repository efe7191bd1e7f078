package io.bidmachine.plus.mediation

/**
 * A route target naming a round or gate by id.
 */
@UnstableMediationAPI
data class StringValue(
    @JvmField val value: String,
) : DefaultsHolder
