/*
 * Holds one demand's bid outcome: either a bare status, or a token that implies Success, with
 * value-based equality.
 */
package io.bidmachine.plus.mediation

internal class DemandResponse {
    val status: BidResultStatus
    val token: String?

    constructor(status: BidResultStatus) {
        this.status = status
        token = null
    }

    constructor(token: String) {
        status = BidResultStatus.Success
        this.token = token
    }

    companion object {
        /**
         * requiredFields is a subset of allowedKeys: status must be present, and token is the only
         * optional key.
         */
        val requiredFields = hashSetOf("status")
        val allowedKeys = hashSetOf("status", "token")
    }

    override fun toString(): String = "Demand(status=$status, token=$token)"

    override fun hashCode(): Int {
        var result = status.hashCode()
        // A null token contributes 0, so Success with no token and Success with a token hash
        // differently unless that token's hash is 0.
        result = 31 * result + (token?.hashCode() ?: 0)
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DemandResponse) return false
        if (status != other.status) return false
        if (token != other.token) return false
        return true
    }
}
