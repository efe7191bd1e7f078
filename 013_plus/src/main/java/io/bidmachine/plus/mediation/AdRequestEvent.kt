/*
 * Pairs an event type, defaulting to AdRequest, with tree context and payload.
 */
package io.bidmachine.plus.mediation

internal data class AdRequestEvent(
    val type: EventType = EventType.AdRequest,
    val treeContext: TreeEventContext,
    val payload: AdRequestPayload,
)
