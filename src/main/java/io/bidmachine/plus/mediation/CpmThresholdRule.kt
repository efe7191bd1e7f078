/*
 * A stop condition keyed "cpm_threshold" that takes the highest price among fill results and
 * compares it with the stop condition's operator.
 */
package io.bidmachine.plus.mediation

/**
 * fires when the highest fill CPM meets the [stopCondition]
 */
internal class CpmThresholdRule : Condition {
    override fun getKey(): String = "cpm_threshold"

    override fun matches(stopCondition: StopCondition, context: ExecutionContext): Boolean {
        val maxEcpm = context.results.filterIsInstance<Fill>().maxOfOrNull {
            it.fill.price
        }

        // With fill prices 1.2 and 3.5, only 3.5 is compared; with no fills at all, the rule never
        // fires.
        return if (maxEcpm != null) {
            ComparisonUtils.compareWithOperator(stopCondition, maxEcpm)
        } else {
            false
        }
    }
}
