/*
 * Matches only when the latest result is a NoFill; an empty result list never matches.
 */
package io.bidmachine.plus.mediation

internal class NoFillCondition : Condition {

    override fun getKey(): String = "no_fill"

    override fun matches(p: StopCondition, s: ExecutionContext): Boolean {
        val result = s.results.lastOrNull()
        return result is NoFill
    }
}
