/*
 * Serializable rewarded-ad event that carries tree context, event context and payload, with its
 * type fixed to EventType.Rewarded.
 */
package io.bidmachine.plus.mediation

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RewardedEvent(
    @SerialName("tree_context") val treeContext: TreeContext,
    val context: EventContext,
    val payload: RewardedPayload,
) {
    /**
     * Declared in the body, so the generated equals, copy and componentN skip it; toString and
     * hashCode below include it explicitly.
     */
    @SerialName("type") val type = EventType.Rewarded

    override fun toString(): String =
        "RewardedEvent(type=$type, treeContext=$treeContext, context=$context, payload=$payload)"

    override fun hashCode(): Int {
        var result = type.hashCode()
        result = result * 31 + treeContext.hashCode()
        result = result * 31 + context.hashCode()
        return result * 31 + payload.hashCode()
    }
}
