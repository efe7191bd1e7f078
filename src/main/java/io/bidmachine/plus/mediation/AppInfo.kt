/*
 * App version, bundle and app key; toString and hashCode also cover four fixed framework fields.
 */
package io.bidmachine.plus.mediation

internal data class AppInfo(
    val version: String?,
    val bundle: String?,
    val appKey: String?,
) {
    // The framework fields are fixed; they still take part in toString and hashCode.
    override fun toString(): String =
        "App(ver=$version, bundle=$bundle, appKey=$appKey, firstLaunchTime=null, frameworkName=native, " +
            "frameworkVersion=null, pluginVersion=null)"

    override fun hashCode(): Int {
        var result = version?.hashCode() ?: 0
        result = result * 31 + (bundle?.hashCode() ?: 0)
        result = result * 31 + (appKey?.hashCode() ?: 0)
        // 961 is 31 squared: one step folds in the null firstLaunchTime and "native", the other
        // the two null version fields, just as a fold over all seven fields would.
        return (result * 961 + "native".hashCode()) * 961
    }

    companion object {
        private val reserved = hashSetOf(
            "ver", "bundle", "app_key", "first_launch_time",
            "framework_name", "framework_version", "plugin_version",
        )
    }
}
