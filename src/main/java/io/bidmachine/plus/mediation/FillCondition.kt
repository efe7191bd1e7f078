/*
 * A stop condition keyed "fill" that holds only when the latest result is a Fill; an empty result
 * list gives false.
 */
package io.bidmachine.plus.mediation

@UnstableMediationAPI
internal class FillCondition : Condition {
    override fun getKey(): String = "fill"

    override fun matches(
        stopCondition: StopCondition,
        ctx: ExecutionContext,
    ): Boolean = ctx.results.lastOrNull() is Fill
}
