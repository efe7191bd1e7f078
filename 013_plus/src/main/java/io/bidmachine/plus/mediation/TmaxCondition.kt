/*
 * Compares the milliseconds elapsed since ctx.startedAtMs, read from SystemClock.elapsedRealtime,
 * with a "tmax_ms" stop rule, so startedAtMs must come from that clock.
 */
package io.bidmachine.plus.mediation

import android.os.SystemClock

internal class TmaxCondition : AdCondition {
    override fun key(): String = "tmax_ms"
    override fun evaluate(ctx: ExecutionContext, rule: StopCondition): Boolean {
        val elapsed = SystemClock.elapsedRealtime() - ctx.startedAtMs
        return RuleEvaluator.evaluate(rule, elapsed)
    }
}
