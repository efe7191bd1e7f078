/*
 * Stop condition keyed cpm_threshold: passes the best filled eCPM to RuleEvaluator, and never
 * matches when no round filled.
 */
package io.bidmachine.plus.mediation

internal class CpmThresholdRule : AdCondition {

    override val key: String
        get() = "cpm_threshold"

    override fun matches(context: ExecutionContext, params: StopCondition): Boolean {
        val ecpm = context.maxEcpm() ?: return false
        return RuleEvaluator.evaluate(params, ecpm)
    }
}
