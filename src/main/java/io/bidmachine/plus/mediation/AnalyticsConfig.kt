/*
 * Holds an optional list of monitor configs and the set of recognised keys.
 */
package io.bidmachine.plus.mediation

internal data class AnalyticsConfig(
    val monitors: ArrayList<MonitorConfig>?
) {


    companion object {

        private const val monitorsKey = "monitors"

        val allKeys = hashSetOf(monitorsKey)
    }
}
