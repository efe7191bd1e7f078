/*
 * Wraps a computed String result so it can be passed as a CalculatedValue.
 */
package io.bidmachine.plus.mediation

@JvmInline
internal value class CalculatedString(
    val value: String,
) : CalculatedValue
