/*
 * GDPR, CCPA and COPPA signals; equality covers only these four stored fields.
 */
package io.bidmachine.plus.mediation

internal data class Privacy(
    val gdprApplies: Boolean?,
    val gdprString: String?,
    val ccpaString: String?,
    val coppa: Boolean?,
) {
    // consent, gppString and gppSid are always null here; they still take part in toString and hashCode.
    override fun toString(): String =
        "Privacy(consent=null, gdprApplies=$gdprApplies, gdprString=$gdprString, ccpaString=$ccpaString, " +
            "gppString=null, gppSid=null, coppa=$coppa)"

    override fun hashCode(): Int {
        var result = gdprApplies?.hashCode() ?: 0
        result = result * 31 + (gdprString?.hashCode() ?: 0)
        result = result * 31 + (ccpaString?.hashCode() ?: 0)
        // 29791 is 31 cubed, stepping over the null gppString and gppSid before coppa; the leading
        // null consent adds 0, so the fold starts at gdprApplies.
        return result * 29791 + (coppa?.hashCode() ?: 0)
    }

    companion object {
        /**
         * Snake-case keys of all seven fields, the null ones included.
         */
        private val reserved = hashSetOf(
            "consent", "gdpr_applies", "gdpr_string", "ccpa_string",
            "gpp_string", "gpp_sid", "coppa",
        )
    }
}
