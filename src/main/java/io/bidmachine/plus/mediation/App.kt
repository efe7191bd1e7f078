/*
 * Describes the app. Framework name defaults to "native" and the other optional fields default to
 * null. KNOWN_KEYS lists the snake_case names that match the seven properties.
 */
package io.bidmachine.plus.mediation

internal data class App(
    val ver: String?,
    val bundle: String?,
    val appKey: String?,
    val firstLaunchTime: String? = null,
    val frameworkName: String? = "native",
    val frameworkVersion: String? = null,
    val pluginVersion: String? = null,
) {
    companion object {
        private val KNOWN_KEYS: Set<String> = hashSetOf(
            "ver",
            "bundle",
            "app_key",
            "first_launch_time",
            "framework_name",
            "framework_version",
            "plugin_version",
        )
    }
}
