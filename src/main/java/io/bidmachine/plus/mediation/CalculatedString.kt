package io.bidmachine.plus.mediation

/**
 * As a value class it is held as a plain String wherever boxing is not needed.
 */
@JvmInline
value class CalculatedString(val value: String) : ScalarValue {
    /**
     * Prints as StringValue, not CalculatedString.
     */
    override fun toString(): String = "StringValue(value=$value)"
}
