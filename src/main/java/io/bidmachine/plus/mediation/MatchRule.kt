/*
 * A single matching rule pairs a field, an operator and a value, with optional calculated-value,
 * server-call and A/B-test parts, and compares by value.
 */
package io.bidmachine.plus.mediation

internal class MatchRule(
    val ruleField: MatchFieldHolder,
    val op: MatchRuleOp,
    val ruleValue: MatchRuleValue,
    val calculatedValue: ScalarValue?,
    val askServer: AskServerCall?,
    val abTest: AbTestMatch?,
) {
    companion object {
        @JvmField
        val requiredFields = hashSetOf("field", "op", "value")
        /**
         * The three required keys map to the non-null properties, and the three optional
         * snake_case keys map to the nullable ones.
         */
        val allowedKeys = hashSetOf("field", "op", "value", "calculated_value", "ask_server", "ab_test")
    }

    override fun toString(): String = "MatchRule(ruleField=$ruleField, op=$op, ruleValue=$ruleValue, calculatedValue=$calculatedValue, askServer=$askServer, abTest=$abTest)"

    override fun hashCode(): Int {
        var result = ruleField.hashCode()
        result = 31 * result + op.hashCode()
        result = 31 * result + ruleValue.hashCode()
        result = 31 * result + (calculatedValue?.hashCode() ?: 0)
        result = 31 * result + (askServer?.hashCode() ?: 0)
        // Only the A/B test's testId feeds the hash, and a missing test or testId adds 0.
        result = 31 * result + (abTest?.testId?.hashCode() ?: 0)
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MatchRule) return false
        if (ruleField != other.ruleField) return false
        if (op != other.op) return false
        if (ruleValue != other.ruleValue) return false
        if (calculatedValue != other.calculatedValue) return false
        if (askServer != other.askServer) return false
        // The full abTest objects are compared here, not just their testId.
        if (abTest != other.abTest) return false
        return true
    }
}
