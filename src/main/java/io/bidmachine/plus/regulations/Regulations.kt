package io.bidmachine.plus.regulations

/**
 * Privacy signals an app sets on the SDK; each setter returns this, so calls chain.
 */
interface Regulations {
    /**
     * Coppa and non-personalized take no null, so State defaults them to false rather than leaving
     * them unset.
     */
    fun setCoppa(coppa: Boolean): Regulations

    fun setNonPersonalized(nonPersonalized: Boolean): Regulations

    fun setGdpr(gdpr: Boolean?): Regulations

    fun setGdprConsent(gdprConsent: Boolean?): Regulations

    fun setGdprConsentString(gdprConsentString: String?): Regulations

    fun setUsPrivacyString(usPrivacyString: String?): Regulations

    fun setDoNotSell(doNotSell: Boolean?): Regulations

    /**
     * The GPP string and its section ids are set in one call, so they change together; State keeps
     * the ids as gppSids.
     */
    fun setGpp(gppString: String?, gppSectionIds: List<Int>?): Regulations

    /**
     * A null field is not set by the app.
     */
    data class State(
        val coppa: Boolean = false,
        val nonPersonalized: Boolean = false,
        val gdpr: Boolean? = null,
        val gdprConsent: Boolean? = null,
        val gdprConsentString: String? = null,
        val usPrivacyString: String? = null,
        val doNotSell: Boolean? = null,
        val gppString: String? = null,
        val gppSids: List<Int>? = null,
    )
}
