/*
 * Wraps a RoundOutputCondition so it can be used wherever a ConditionValue is expected.
 */
package io.bidmachine.plus.mediation

data class RoundOutputConditionValue(val value: RoundOutputCondition) : ConditionValue
