/*
 * Impression event carrying tree context, event context and pricing; its private type defaults to
 * Impression.
 */
package io.bidmachine.plus.mediation

public data class ImpressionEvent(
    private val type: EventType = EventType.Impression,
    public val treeContext: TreeEventContext,
    public val context: EventContext,
    public val payload: ImpressionPricing,
)
