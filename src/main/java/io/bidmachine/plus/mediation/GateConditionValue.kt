/*
 * Wraps a GateCondition as a ConditionValue; equality and hashing delegate to the wrapped value,
 * so wrappers of equal conditions match.
 */
package io.bidmachine.plus.mediation

internal class GateConditionValue(@JvmField val value: GateCondition) : ConditionValue {

    override fun toString(): String = "GateConditionValue(value=$value)"

    override fun hashCode(): Int = value.hashCode()

    override fun equals(other: Any?): Boolean {
        if (other !is GateConditionValue) return false
        return value == other.value
    }
}
