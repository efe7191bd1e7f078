/*
 * Ad condition keyed "floor_below" that matches the rule value against the context's current price
 * floor.
 */
package io.bidmachine.plus.mediation

internal class FloorBelowRule : AdCondition {

    override fun key(): String = "floor_below"

    override fun evaluate(context: ExecutionContext, value: MatchValue): Boolean {
        val current = context.priceFloor
        return RuleEvaluator.matches(value, current)
    }

}
