/*
 * Pairs a demand status with an optional token. The token constructor always sets Success, and the
 * status constructor always leaves the token null.
 */
package io.bidmachine.plus.mediation

/**
 * Result of a demand acquiring a bid response.
 */
internal data class Demand private constructor(
    val status: DemandStatus,
    val token: String?,
) {
    internal constructor(token: String) : this(DemandStatus.Success, token)

    internal constructor(status: DemandStatus) : this(status, null)

    private companion object {
        val requiredKeys = hashSetOf("status")
        val knownKeys = hashSetOf("status", "token")
    }
}
