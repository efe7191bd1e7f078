package io.bidmachine.plus.mediation

internal class KeyCondition(override val key: String) : MatchRuleMatcher {
    /**
     * A rule with a null value never matches.
     */
    override fun matches(rule: MatchRule): Boolean =
        rule.value?.let { TargetingEvaluator.matches(rule, it.unwrap()) } ?: false
}
