/*
 * Reads the last impression's eCPM for one ad type from shared preferences, keyed by the ad type's
 * name. Any failure, including a store that is not a SharedPreferencesStore, or a missing or
 * non-numeric value yields null.
 */
package io.bidmachine.plus.mediation

import io.bidmachine.plus.mediation.ads.AdType
import kotlinx.coroutines.CoroutineScope

internal class ReadLastEcpmLambda(
    private val scope: CoroutineScope,
    private val store: RevenueHolder,
    private val adType: AdType,
) {

    fun invoke(): Double? {
        return runCatching {
            val key = MediationNames.adTypeName(adType)
            val preferences = (store.preferencesStore as SharedPreferencesStore).preferences.value
            preferences.getString(SharedPreferencesStore.key(PreferenceKey.LastImpressionEcpm, key), null)
                ?.toDoubleOrNull()
        }.getOrNull()
    }
}
