/*
 * A stop condition keyed "tmax_ms" that compares milliseconds elapsed since ctx.startedAtMs
 * against the stop condition.
 */
package io.bidmachine.plus.mediation

import android.os.SystemClock

@UnstableMediationAPI
internal class TmaxCondition : Condition {
    override fun getKey(): String = "tmax_ms"

    override fun matches(
        stopCondition: StopCondition,
        ctx: ExecutionContext,
    ): Boolean {
        // startedAtMs must come from elapsedRealtime for this difference to be meaningful.
        val elapsed = SystemClock.elapsedRealtime() - ctx.startedAtMs
        return ComparisonUtils.compareWithOperator(stopCondition, elapsed)
    }
}
