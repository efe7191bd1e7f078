/*
 * Destroys an unexposed fill outright; an exposed one only when removing it from activeFills
 * succeeds.
 */
package io.bidmachine.plus.mediation

internal class PendingTaskRemover(
    private val task: FillResult,
    private val queue: FillManager,
) {

    internal fun remove() {
        val cachedState = !task.exposed
        if (cachedState || queue.activeFills.remove(task)) {
            queue.destroyFill(task)
        }
    }
}
