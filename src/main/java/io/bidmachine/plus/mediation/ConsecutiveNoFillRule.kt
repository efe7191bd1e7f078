/*
 * Stop-condition rule that counts the trailing run of no-fill results and checks that count
 * against the configured operator.
 */
package io.bidmachine.plus.mediation

internal class ConsecutiveNoFillRule: Condition {
    override fun getKey(): String = "consecutive_no_fills"

    override fun matches(params: StopCondition, state: ExecutionContext): Boolean {
        val lastRound = state.results.lastOrNull() ?: return false
        val history = state.results
        // Finds the last entry that breaks the run. Example: [Fill, NoFill, NoFill] with matching
        // round ids gives index 0, so the run is 2; if nothing breaks the run, the whole history
        // counts.
        val lastFillIndex = history.indexOfLast { it !is NoFill || it.roundId != lastRound.name }
        val sequence = if (lastFillIndex < 0) history.toList() else history.subList(lastFillIndex + 1, history.size)
        return ComparisonUtils.compareWithOperator(params, sequence.size)
    }
}
