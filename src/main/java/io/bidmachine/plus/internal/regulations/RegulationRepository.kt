package io.bidmachine.plus.internal.regulations

import io.bidmachine.plus.internal.annotation.InternalBidMachineApi
import io.bidmachine.plus.regulations.Regulation
import io.bidmachine.plus.regulations.Restriction
import kotlinx.coroutines.flow.StateFlow

/**
 * Exposes the current resolved regulation + the [PrivacyGate] derived from it.
 *
 * The default state carries an empty [Regulation] and a gate restricted as for COPPA.
 */
@InternalBidMachineApi
interface RegulationRepository {

    /**
     * Always has a value, so readers see the default state before any mapping.
     */
    val state: StateFlow<State>

    /**
     * Defaults are restrictive: until a mapped state arrives, the gate acts as if COPPA applies.
     */
    @InternalBidMachineApi
    data class State (
        val regulation: Regulation = Regulation(),
        val privacyGate: PrivacyGate = PrivacyGate(setOf(Restriction.Coppa))
    )
}
