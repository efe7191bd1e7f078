package io.bidmachine.plus.mediation

/**
 * `extras` of the init response: the server's internal and public values, kept as raw JSON.
 */
internal data class Extras(
    val internalExtras: Any?,
    val publicExtras: Any?,
)
