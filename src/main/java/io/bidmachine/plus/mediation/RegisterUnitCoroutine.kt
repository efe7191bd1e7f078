/*
 * Adds a fill result to the session's active fills. If a job is registered under the key, that job
 * filters the result first.
 */
package io.bidmachine.plus.mediation

internal class RegisterUnitCoroutine(private val session: FillManager, private val key: String, private val unit: FillResult) {
    fun register() {
        val admission = session.jobs[key]
        val admitted = if (admission != null) admission.admit(listOf(unit)) else listOf(unit)
        session.activeFills.addAll(admitted)
    }
}
