/*
 * Wraps one ScalarValue as a ScalarMatchRule, with a custom string form.
 */
package io.bidmachine.plus.mediation

data class MatchRuleScalar(

    val value: ScalarValue,
) : ScalarMatchRule {
    override fun toString(): String = "MatchRuleScalarValue(value=$value)"
}
