/*
 * Holds one match rule. requiredKeys names the three keys for the non-null properties, and
 * recognizedKeys adds the keys for the three nullable ones.
 */
package io.bidmachine.plus.mediation

data class MatchRule(
    val ruleField: RuleField,
    val op: RuleOp,
    val ruleValue: RuleValue,
    val calculatedValue: CalculatedValue?,
    val askServer: AskServer?,
    val abTest: AbTestConfig?,
) {
    companion object {
        @JvmField
        val requiredKeys: HashSet<String> = hashSetOf("field", "op", "value")

        val recognizedKeys: Set<String> = hashSetOf(
            "field", "op", "value", "calculated_value", "ask_server", "ab_test",
        )
    }
}
