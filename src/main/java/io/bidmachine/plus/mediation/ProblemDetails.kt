/*
 * Carries the problem-details fields, each nullable, plus a map of further members.
 */
package io.bidmachine.plus.mediation

import java.util.LinkedHashMap

data class ProblemDetails(
    val type: String?, val title: String?, val status: Int?, val detail: String?,
    val instance: String?,
    val extensions: LinkedHashMap<String, Any?>,
) {
    companion object {
        /**
         * Lists the five fixed fields; extensions is not among them.
         */
        val KNOWN_KEYS = hashSetOf("type", "title", "status", "detail", "instance")
    }
}
