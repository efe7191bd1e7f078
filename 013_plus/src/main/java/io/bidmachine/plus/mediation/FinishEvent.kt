/*
 * Finish event tied to tree and event contexts. Its type defaults to Finish, and all three keys
 * are mandatory.
 */
package io.bidmachine.plus.mediation

data class FinishEvent(
    val type: FinishAction = FinishAction.Finish,
    val treeContext: TreeEventContext,
    val context: EventContext,
) {

    companion object {
        private val KEYS = hashSetOf("type", "tree_context", "context")
        private val MANDATORY_KEYS = hashSetOf("type", "tree_context", "context")
    }

}
