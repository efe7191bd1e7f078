/*
 * Maps the context's source and delegates to ConditionEvaluator; without a source it yields false.
 */
package io.bidmachine.plus.mediation

class KeyedCondition(
    override val key: String,
) : Condition {

    override fun evaluate(context: ConditionContext): Boolean {
        val source = context.source ?: return false
        return ConditionEvaluator.evaluate(context, ConditionMapper.map(source))
    }
}
