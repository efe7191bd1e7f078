package io.bidmachine.plus.mediation

/**
 * Wraps a string as a RuleValue without an extra object at runtime where possible.
 */
@JvmInline
public value class StringValue(public val value: String) : RuleValue
