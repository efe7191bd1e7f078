package io.bidmachine.plus.mediation

/** Matches when the most recent result is a [BidResponse]. */
internal class NoFillRule : MediationRule {
    override val key = "no_fill"
    override fun evaluate(request: AdRequest, context: RuleContext): Boolean {
        // An empty result list does not match.
        return request.results.lastOrNull() is BidResponse
    }
}
