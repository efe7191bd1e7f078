package io.bidmachine.plus.mediation

/** Matches when the most recent result is a [FillResult2]. */
internal class FillRule : MediationRule {
    override val key = "fill"
    override fun evaluate(request: AdRequest, context: RuleContext): Boolean {
        // An empty result list does not match.
        return request.results.lastOrNull() is FillResult2
    }
}
