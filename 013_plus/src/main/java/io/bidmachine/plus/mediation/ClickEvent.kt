/*
 * Holds one click's kind, which defaults to ClickKind.Click, plus its tree and event contexts
 * under three snake_case keys.
 */
package io.bidmachine.plus.mediation

data class ClickEvent(
    val type: ClickKind = ClickKind.Click,
    val treeContext: TreeEventContext,
    val context: EventContext,
) {
    companion object {
        private val KEYS = hashSetOf("type", "tree_context", "context")
        private val ALLOWED_KEYS = hashSetOf("type", "tree_context", "context")
    }
}
