package io.bidmachine.plus.regulations

/**
 * Raw values as read; null means the value was absent, and sids are kept only when they parse as numbers.
 */
public data class Iab(
        val gdpr: Boolean? = null,
        val gdprConsentString: String? = null,
        val usPrivacyString: String? = null,
        val gppString: String? = null,
        val gppSids: List<Int>? = null,
        val gdprConsent: Boolean? = null,
        val preciseLocationOptIn: Boolean? = null,
)
