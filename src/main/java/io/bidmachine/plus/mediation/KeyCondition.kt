package io.bidmachine.plus.mediation

internal class KeyCondition(private val ruleKey: String) : MatchRuleMatcher {

    override fun getKey(): String = ruleKey

    /**
     * The rule is checked against the value the server calculated for it; a rule without one never
     * matches.
     */
    override fun matches(rule: MatchRule): Boolean =
        rule.calculatedValue?.let { TargetingEvaluator.matches(rule, it.unwrappedValue()) } ?: false
}
