package io.bidmachine.plus.mediation

@JvmInline
value class StringValue2(val value: String) : ScalarValue {
    /**
     * Prints as StringValue, not StringValue2.
     */
    override fun toString(): String = "StringValue(value=$value)"
}
