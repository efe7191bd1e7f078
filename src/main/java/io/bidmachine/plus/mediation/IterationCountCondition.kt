/*
 * Counts the results that share the latest result's name (A, B, A gives 2) and compares that count
 * under the stop condition; no results means no match.
 */
package io.bidmachine.plus.mediation

internal class IterationCountCondition : Condition {

    override fun getKey(): String = "iteration_count"

    override fun matches(p: StopCondition, s: ExecutionContext): Boolean {
        val currentResult = s.results.lastOrNull() ?: return false
        val iterationCount = s.results.count { it.name == currentResult.name }
        return ComparisonUtils.compareWithOperator(p, iterationCount)
    }
}
