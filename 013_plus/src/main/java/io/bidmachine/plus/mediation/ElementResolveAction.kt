package io.bidmachine.plus.mediation

import kotlin.jvm.internal.Ref

/**
 * Runs [AuctionOrchestrator.runRoundLoop] starting from the context held in [store],
 * writing every updated [ExecutionContext] back into [store].
 */
internal class ElementResolveAction(
    private val source: AuctionOrchestrator,
    private val store: Ref.ObjectRef<ExecutionContext>,
    private val tree: AdTree,
    private val session: AuctionSession,
) {
    /**
     * Passed as the update callback, so the caller reads the latest context from store after run
     * returns.
     */
    private fun set(value: ExecutionContext) {
        store.element = value
    }

    /**
     * Starts from whatever context store holds at call time, not at construction.
     */
    suspend fun run() {
        source.runRoundLoop(store.element, tree, session, ::set)
    }
}
