/*
 * Stop condition that holds only when the latest result is a no-fill outcome; with no results it
 * is false.
 */
package io.bidmachine.plus.mediation

internal class NoFillCondition : AdCondition {

    override val name: String = "no_fill"

    override fun evaluate(context: ExecutionContext, condition: StopCondition): Boolean = context.results.lastOrNull() is NoFillOutcome

}
