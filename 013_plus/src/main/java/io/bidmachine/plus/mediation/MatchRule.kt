/*
 * Holds one gate rule: a field, an operator and a value, plus an optional calculated value,
 * ask-server settings and A/B test.
 */
package io.bidmachine.plus.mediation

internal data class MatchRule(
    val ruleField: NetworkKind,
    val op: ReasonCode,
    val ruleValue: RuleValue,
    val calculatedValue: CalculatedValue?,
    val askServer: AskServerSettings?,
    val abTest: AbTest?,
) {
    companion object {
        /**
         * Only field, op and value are mandatory.
         */
        val requiredKeys = hashSetOf("field", "op", "value")
        private val allowedKeys = hashSetOf("field", "op", "value", "calculated_value", "ask_server", "ab_test")
    }
}
