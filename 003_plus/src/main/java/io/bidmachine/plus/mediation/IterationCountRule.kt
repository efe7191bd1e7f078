package io.bidmachine.plus.mediation

/** Counts the results that share the last result's key and checks that count against the rule context. */
internal class IterationCountRule : MediationRule {
    override val key = "iteration_count"
    override fun evaluate(request: AdRequest, context: RuleContext): Boolean {
        // No results means no match.
        val last = request.results.lastOrNull() ?: return false
        // The last result counts itself, so the count is at least 1 when any result exists.
        val iterationCount = request.results.count { it.groupKey() == last.groupKey() }
        return context.matches(iterationCount)
    }
}
