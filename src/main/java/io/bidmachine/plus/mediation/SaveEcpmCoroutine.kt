package io.bidmachine.plus.mediation

// Stores the impression eCPM for the given key.
internal class SaveEcpmCoroutine(
    private val storage: Any,
    private val key: String,
    private val ecpm: Double,
) {
    /**
     * Throws ClassCastException if the storage is not MediationPreferences.
     */
    fun run() {
        (storage as MediationPreferences).saveLastImpressionEcpm(key, ecpm)
    }
}
