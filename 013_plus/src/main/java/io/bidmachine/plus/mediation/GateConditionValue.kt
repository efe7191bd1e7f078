/*
 * Wraps a GateCondition so it can be used wherever a ConditionValue is expected.
 */
package io.bidmachine.plus.mediation

data class GateConditionValue(val value: GateCondition) : ConditionValue
