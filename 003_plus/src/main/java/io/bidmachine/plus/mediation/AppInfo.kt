/*
 * Carries optional application and framework metadata for mediation; every field defaults to null
 * except frameworkName, which defaults to "native".
 */
package io.bidmachine.plus.mediation

internal data class AppInfo(
    val version: String? = null,
    val bundle: String? = null,
    val appKey: String? = null,
    val firstLaunchTime: Long? = null,
    val frameworkName: String? = "native",
    val frameworkVersion: String? = null,
    val pluginVersion: String? = null,
) {

    /**
     * Shortens version to ver in the output; any null field prints as the text null.
     */
    override fun toString(): String {
        return "App(ver=$version, bundle=$bundle, appKey=$appKey, firstLaunchTime=$firstLaunchTime, frameworkName=$frameworkName, frameworkVersion=$frameworkVersion, pluginVersion=$pluginVersion)"
    }

    companion object {
        private val APP_FIELD_SET = hashSetOf<String?>(
            "ver", "bundle", "app_key", "first_launch_time", "framework_name",
            "framework_version", "plugin_version"
        )
    }

}
