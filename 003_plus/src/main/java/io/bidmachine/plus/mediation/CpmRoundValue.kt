/*
 * Wraps a BidRequest as a BidInput whose equality, hash code and string form all delegate to the
 * wrapped request.
 */
package io.bidmachine.plus.mediation

class CpmRoundValue(val value: BidRequest) : BidInput {
    override fun toString(): String {
        return CpmRoundValue.format(this.value)
    }

    override fun hashCode(): Int {
        return this.value.hashCode()
    }

    override fun equals(other: Any?): Boolean {
        if (other is CpmRoundValue) {
            if (value == other.value) {
                return true
            }
        }
        // Null or any object that is not a CpmRoundValue is unequal.
        return false
    }


    companion object {
        @JvmStatic
        fun format(value: BidRequest): String {
            return "CpmRoundValue(value=${value})"
        }
    }
}
