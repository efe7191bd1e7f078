/*
 * Wraps a RoundOutputCondition as a ConditionValue, taking equality and hashing from the wrapped
 * condition, so equal conditions give equal wrappers.
 */
package io.bidmachine.plus.mediation

internal class RoundOutputConditionValue(@JvmField val value: RoundOutputCondition) : ConditionValue {

    override fun toString(): String = "RoundOutputConditionValue(value=$value)"

    override fun hashCode(): Int = value.hashCode()

    override fun equals(other: Any?): Boolean {
        if (other !is RoundOutputConditionValue) return false
        return value == other.value
    }
}
