package io.bidmachine.plus.regulations

/**
 * Raw values as read; null means the value was absent, and sids stay untyped until checked.
 */
public data class Iab(
        val gdpr: Boolean?,
        val gdprConsentString: String?,
        val usPrivacyString: String?,
        val gppString: String?,
        val gppSids: List<*>?,
        val gdprConsent: Boolean?,
        val preciseLocationOptIn: Boolean?,
)
