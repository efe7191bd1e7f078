/*
 * Carries consent and regulatory signals for GDPR, CCPA, GPP with its section IDs, and COPPA;
 * every field is nullable, so any signal may be absent.
 */
package io.bidmachine.plus.mediation

data class PrivacyConfig(
    val consent: Boolean?,
    val gdprApplies: Boolean?,
    val gdprString: String?,
    val ccpaString: String?,
    val gppString: String?,
    val gppSid: List<Int>?,
    val coppa: Boolean?,
) {
    override fun toString(): String =
        "Privacy(consent=$consent, gdprApplies=$gdprApplies, gdprString=$gdprString, ccpaString=$ccpaString, " +
            "gppString=$gppString, gppSid=$gppSid, coppa=$coppa)"

    companion object {
        /**
         * Lists the snake_case names of the seven properties; for example, gppSid corresponds to
         * "gpp_sid".
         */
        private val KEYS = hashSetOf(
            "consent", "gdpr_applies", "gdpr_string", "ccpa_string", "gpp_string", "gpp_sid", "coppa",
        )
    }
}
