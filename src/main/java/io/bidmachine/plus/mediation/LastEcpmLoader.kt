package io.bidmachine.plus.mediation

import kotlinx.coroutines.CoroutineScope

// Reads the last stored impression eCPM for the key; null when missing or unreadable.
internal class LastEcpmLoader(
    private val scope: CoroutineScope,
    private val persistence: MediationDependencies,
    private val key: String,
) {
    fun load(): Double? {
        // Any failure, such as the storage not being MediationPreferences, gives null instead of
        // throwing.
        return scope.runCatching {
            val p = persistence.storage as MediationPreferences
            val raw = p.preferences.value.getString(
                MediationPreferences.buildKey(PreferenceKey.LastImpressionEcpm, key),
                null,
            )
            // Text that does not parse as a number gives null, not zero.
            raw?.toDoubleOrNull()
        }.getOrDefault(null)
    }
}
