package io.bidmachine.plus.mediation

@UnstableMediationAPI
internal class FloorBelowCondition : Condition {
    override val key: String
        get() = "floor_below"

    /**
     * Compares the context's current price floor against the condition using its operator.
     */
    override fun matches(
        stopCondition: StopCondition,
        ctx: ExecutionContext,
    ): Boolean = stopCondition.compareWithOperator(ctx.priceFloor)
}
