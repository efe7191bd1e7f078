package io.bidmachine.plus.mediation

/**
 * The internal constructor limits creation to this module, while callers can still read the value.
 */
@UnstableMediationAPI
@JvmInline
value class StringValue internal constructor(
    val value: String,
) : DefaultsHolder
