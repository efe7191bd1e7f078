/*
 * Builds an Iab privacy snapshot from IAB consent keys in stored preferences and republishes it
 * whenever those preferences change. consentFlow emits a synthetic null first, so collectors get a
 * snapshot before any change happens, and every emission rereads all keys.
 */
package io.bidmachine.plus.regulations

import io.bidmachine.plus.internal.preferences.PreferencesDataSource
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onStart

class ConsentRepository(val preferences: PreferencesDataSource) {

    /**
     * The emitted value is ignored; map rereads every key on each change.
     */
    val consentFlow: Flow<Iab> = preferences.changes
        .onStart<String?> { emit(null) }
        .map { readIABConsent() }

    private suspend fun readIABConsent(): Iab {
        // Any result other than 1 or 0 falls back to the legacy key, where only "1" means true.
        val gdprApplies: Boolean? = when (preferences.getInt("IABTCF_gdprApplies")) {
            1 -> true
            0 -> false
            else -> preferences.getString("IABConsent_SubjectToGDPR")?.let { it == "1" }
        }
        // TCF string wins over legacy; GPP SIDs "2_x_7" become [2, 7], and an empty list becomes
        // null.
        return Iab(
            gdpr = gdprApplies,
            gdprConsentString = (preferences.getString("IABTCF_TCString")
                ?: preferences.getString("IABConsent_ConsentString")),
            usPrivacyString = preferences.getString("IABUSPrivacy_String"),
            gppString = preferences.getString("IABGPP_HDR_GppString"),
            gppSids = preferences.getString("IABGPP_GppSID")
                ?.split("_")
                ?.mapNotNull { it.toIntOrNull() }
                ?.takeIf { it.isNotEmpty() },
            gdprConsent = hasPurposeAndVendorConsent(),
            preciseLocationOptIn = preferences.getString("IABTCF_SpecialFeaturesOptIns")?.let {
                BitMaskUtils.isBitSet(it, 1)
            }
        )
    }

    suspend fun hasPurposeAndVendorConsent(): Boolean? {
        val purposeConsents = preferences.getString("IABTCF_PurposeConsents")
        val vendorConsents = preferences.getString("IABTCF_VendorConsents")
        // Null when either string is missing, keeping unknown distinct from denied.
        return if (purposeConsents != null && vendorConsents != null) {
            // Requires consent for purpose 1 and for vendor 736
            BitMaskUtils.isBitSet(purposeConsents, 1) && BitMaskUtils.isBitSet(vendorConsents, 736)
        } else null
    }
}
