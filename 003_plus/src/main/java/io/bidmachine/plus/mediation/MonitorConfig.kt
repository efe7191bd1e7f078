/*
 * Holds an optional name and a report flag defaulting to false.
 */
package io.bidmachine.plus.mediation

data class MonitorConfig(
    val name: String? = null,
    val report: Boolean? = false,
) {

    companion object {
        private val String_Deserialization =
            hashSetOf("name", "report")
    }
}
