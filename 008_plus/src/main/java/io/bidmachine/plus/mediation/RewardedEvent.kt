/*
 * Records a rewarded event for an ad, with its tree context, ad context and payload.
 */
package io.bidmachine.plus.mediation

internal data class RewardedEvent private constructor(
    val type: RewardType,
    val treeContext: TreeContext,
    val context: AdContext,
    val payload: RewardedPayload,
) {
    /**
     * The public constructor always sets type to RewardType.Rewarded.
     */
    constructor(
        treeContext: TreeContext,
        context: AdContext,
        payload: RewardedPayload,
    ) : this(RewardType.Rewarded, treeContext, context, payload)

    /**
     * Every known key is also required, so the two sets are equal.
     */
    private companion object {
        val requiredKeys = hashSetOf("type", "tree_context", "context", "payload")
        val knownKeys = hashSetOf("type", "tree_context", "context", "payload")
    }
}
