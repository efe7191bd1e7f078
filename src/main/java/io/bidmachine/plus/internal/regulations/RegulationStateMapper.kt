package io.bidmachine.plus.internal.regulations

import io.bidmachine.plus.regulations.Coppa
import io.bidmachine.plus.regulations.Gdpr
import io.bidmachine.plus.regulations.Iab
import io.bidmachine.plus.regulations.Regulation
import io.bidmachine.plus.regulations.Regulations
import io.bidmachine.plus.regulations.Restriction

/**
 * Maps the public [Regulations.State] + persisted [Iab] to the internal
 * [RegulationRepository.State]. Each regulation field that is `null` in
 * [Regulations.State] falls back to the corresponding IAB value.
 *
 * Three separable steps:
 * 1. Resolve the effective [Regulation] via fall-back.
 * 2. Build the [Restriction] set from the effective fields.
 * 3. Compute [PrivacyGate] from the restriction set.
 */
internal object RegulationStateMapper {

    /**
     * Explicit state fields win over persisted IAB values; coppa and nonPersonalized come only
     * from the explicit state.
     */
    suspend operator fun invoke(
        state: Regulations.State,
        consent: Iab?,
    ): RegulationRepository.State {
        // A missing consent record becomes an empty Iab so every fallback below yields its null
        // default.
        val effective = consent ?: Iab()

        val regulation = Regulation(
            gdpr = when (state.gdpr ?: effective.gdpr) {
                true -> Gdpr.Applies
                false -> Gdpr.DoesNotApply
                null -> Gdpr.Unknown
            },
            gdprConsentString = state.gdprConsentString ?: effective.gdprConsentString,
            usPrivacyString = state.usPrivacyString ?: effective.usPrivacyString,
            coppa = if (state.coppa) Coppa.Yes else Coppa.No,
            nonPersonalized = state.nonPersonalized,
            // The sids are taken from the same source as the gppString so the two stay paired.
            gppString = state.gppString ?: effective.gppString,
            gppSids = if (state.gppString != null) state.gppSids else effective.gppSids,
            gdprConsent = state.gdprConsent ?: effective.gdprConsent,
        )

        // Without IAB data the restriction matrix is skipped and the default gate is kept.
        if (consent == null) {
            // No persisted IAB data keeps the default COPPA gate, even when explicit state says
            // COPPA does not apply.
            return RegulationRepository.State(regulation = regulation)
        }

        // Only an explicit true opts in; null counts as no opt-in.
        val gdprPreciseLocation = effective.preciseLocationOptIn

        // Restrictions accumulate independently, so several can hold at once and the gate blocks
        // their union.
        val restrictions = buildSet<Restriction> {
            if (regulation.coppaApplies) add(Restriction.Coppa)
            if (regulation.nonPersonalized) add(Restriction.NonPersonalized)
            if (regulation.gdprApplies && !regulation.hasGdprConsent) add(Restriction.GdprNoConsent)
            // E.g. GDPR applies with consent but opt-in unknown: only GdprNoPreciseLocation is
            // added.
            if (regulation.gdprApplies && gdprPreciseLocation != true) {
                add(Restriction.GdprNoPreciseLocation)
            }
        }

        return RegulationRepository.State(
            regulation = regulation,
            privacyGate = PrivacyGate(restrictions),
        )
    }
}
