/*
 * Holds privacy settings as one Regulations.State inside a MutableStateFlow; each setter replaces
 * fields through an atomic update and returns this for chaining.
 */
package regulations

import io.bidmachine.plus.regulations.Regulations
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

internal class RegulationsImpl : Regulations {
    /**
     * Every setter writes here through update, which reruns its copy lambda if another thread
     * changed the value meanwhile.
     */
    val state = MutableStateFlow(Regulations.State())

    /**
     * COPPA also overwrites nonPersonalized with the same value, so setNonPersonalized must come
     * afterwards to make them differ.
     */
    override fun setCoppa(coppa: Boolean): Regulations = this.apply {
        state.update { it.copy(coppa = coppa, nonPersonalized = coppa) }
    }

    override fun setNonPersonalized(nonPersonalized: Boolean): Regulations = this.apply {
        state.update { it.copy(nonPersonalized = nonPersonalized) }
    }

    override fun setGdpr(gdpr: Boolean?): Regulations = this.apply {
        state.update { it.copy(gdpr = gdpr) }
    }

    override fun setGdprConsent(gdprConsent: Boolean?): Regulations = this.apply {
        state.update { it.copy(gdprConsent = gdprConsent) }
    }

    override fun setGdprConsentString(gdprConsentString: String?): Regulations = this.apply {
        state.update { it.copy(gdprConsentString = gdprConsentString) }
    }

    override fun setUsPrivacyString(usPrivacyString: String?): Regulations = this.apply {
        state.update { it.copy(usPrivacyString = usPrivacyString) }
    }

    override fun setDoNotSell(doNotSell: Boolean?): Regulations = this.apply {
        state.update { it.copy(doNotSell = doNotSell) }
    }

    override fun setGpp(gppString: String?, gppSectionIds: List<Int>?): Regulations = this.apply {
        state.update {
            it.copy(
                gppString = gppString,
                gppSids = gppSectionIds?.toList().takeIf { gppString != null }
            )
        }
    }
}
