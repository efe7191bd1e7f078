/*
 * Wraps a rewarded payload with its tree and event contexts. The type is fixed to Rewarded, and
 * toString and hashCode include it along with the three constructor fields.
 */
package io.bidmachine.plus.mediation

data class RewardedEvent(
    val treeContext: TreeEventContext,
    val context: EventContext,
    val payload: RewardedPayload,
) {
    /**
     * Declared in the body, so the generated equals and copy leave it out.
     */
    val type: EventType2 = EventType2.Rewarded

    override fun toString(): String =
        "RewardedEvent(type=$type, treeContext=$treeContext, context=$context, payload=$payload)"

    override fun hashCode(): Int {
        var result = type.hashCode()
        result = result * 31 + treeContext.hashCode()
        result = result * 31 + context.hashCode()
        result = result * 31 + payload.hashCode()
        return result
    }

    private companion object {
        val knownKeys = hashSetOf("type", "tree_context", "context", "payload")
        val requiredKeys = hashSetOf("type", "tree_context", "context", "payload")
    }
}
