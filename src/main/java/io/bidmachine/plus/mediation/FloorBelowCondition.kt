/*
 * A stop condition keyed "floor_below" that compares the context's current price floor against the
 * stop condition through ComparisonUtils.
 */
package io.bidmachine.plus.mediation

@UnstableMediationAPI
internal class FloorBelowCondition : Condition {
    override fun getKey(): String = "floor_below"

    override fun matches(
        stopCondition: StopCondition,
        ctx: ExecutionContext,
    ): Boolean = ComparisonUtils.compareWithOperator(stopCondition, ctx.priceFloor)
}
