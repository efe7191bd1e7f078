/*
 * Holds a click event's type, which defaults to EventType.Click, with its tree context and event
 * context, plus the key names it recognizes.
 */
package io.bidmachine.plus.mediation

public data class ClickEvent(
    public val type: EventType = EventType.Click,
    public val treeContext: TreeContext,
    public val context: EventContext,
) {

    private companion object {
        /**
         * Required and known key sets are identical, so every known key is also mandatory.
         */
        val requiredKeys = hashSetOf("type", "tree_context", "context")
        val knownKeys = hashSetOf("type", "tree_context", "context")
    }
}
