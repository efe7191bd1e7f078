/*
 * Wraps a plain string so it can serve as a ConditionGoto.
 */
package io.bidmachine.plus.mediation

data class StringValue(val value: String) : ConditionGoto
