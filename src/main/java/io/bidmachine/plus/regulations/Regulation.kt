/*
 * Holds one set of privacy signals and derives yes/no checks from them; CCPA checks read only a
 * four-character, version 1 US privacy string.
 */
package io.bidmachine.plus.regulations

public data class Regulation(
        val gdpr: Gdpr = Gdpr.Unknown,
        val gdprConsentString: String? = null,
        val usPrivacyString: String? = null,
        val coppa: Coppa = Coppa.Unknown,
        val nonPersonalized: Boolean = false,
        val gppString: String? = null,
        val gppSids: List<Int>? = null,
        val gdprConsent: Boolean? = null
) {
    // Opt-out-of-sale flag (third character) of a version 1 US privacy string.
    private val optOutOfSale: Char?
        get() = usPrivacyString?.takeIf { it.length == 4 }
                ?.takeIf { it[0] == '1' }
                ?.let { it[2].uppercaseChar() }

    val gdprApplies: Boolean
        get() = gdpr == Gdpr.Applies

    /**
     * Null consent counts as no consent.
     */
    val hasGdprConsent: Boolean
        get() = gdprConsent == true

    /**
     * For example, "1YYN" yields 'Y', so CCPA applies without consent; malformed strings give null
     * and false.
     */
    val ccpaApplies: Boolean
        get() = optOutOfSale == 'Y' || optOutOfSale == 'N'

    val hasCcpaConsent: Boolean
        get() = optOutOfSale == 'N'

    val coppaApplies: Boolean
        get() = coppa == Coppa.Yes
}
