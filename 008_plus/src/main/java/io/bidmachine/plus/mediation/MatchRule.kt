package io.bidmachine.plus.mediation

import kotlin.collections.hashSetOf

/**
 * Cell matcher tuple: a typed field ([ruleField]), an operator and a typed
 * value ([ruleValue]), with an optional [calculatedValue], ask-server flag
 * and A/B test configuration.
 */
internal data class MatchRule(
    val ruleField: RuleField,
    val op: RuleOperator,
    val ruleValue: RuleValue,
    val calculatedValue: CalculatedValue?,
    val askServer: AskServerFlag?,
    val abTest: AbTestConfig?,
) {
    /**
     * KNOWN_KEYS holds the three tuple keys, which are a subset of ALLOWED_KEYS; the remaining
     * keys back the nullable fields.
     */
    companion object {
        /** Key set for the `match` tuple. */
        val KNOWN_KEYS: HashSet<String> = hashSetOf("field", "op", "value")

        /** Allowed keys for [MatchRule]. */
        val ALLOWED_KEYS: HashSet<String> =
            hashSetOf("field", "op", "value", "calculated_value", "ask_server", "ab_test")
    }
}
