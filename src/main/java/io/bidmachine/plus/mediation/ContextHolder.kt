package io.bidmachine.plus.mediation

import android.content.Context
import android.provider.Settings
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Source of the advertising id for the request context. Fire OS keeps it in the secure settings;
 * elsewhere the all-zero id with ad tracking limited is reported.
 */
internal class ContextHolder(private val context: Context) : Identifiable {

    /**
     * Read once at construction; this class never sets a new value on the flow.
     */
    val state: StateFlow<MarkerInfo> = MutableStateFlow(readMarker())

    private fun readMarker(): MarkerInfo {
        val info: Describable = readAmazonInfo() ?: ZeroIdProvider.INSTANCE
        return MarkerInfo(info.name, info.isActive)
    }

    /**
     * Any exception while reading the settings, such as a security error, gives null and so the
     * fallback.
     */
    private fun readAmazonInfo(): AmazonAdvertisingInfo? = try {
        val resolver = context.contentResolver
        // A missing id gives null; a missing limit flag counts as 0, meaning not limited.
        Settings.Secure.getString(resolver, "advertising_id")?.let { id ->
            AmazonAdvertisingInfo(id, Settings.Secure.getInt(resolver, "limit_ad_tracking", 0) != 0)
        }
    } catch (e: Exception) {
        null
    }
}
