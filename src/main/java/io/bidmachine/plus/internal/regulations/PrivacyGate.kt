package io.bidmachine.plus.internal.regulations

import io.bidmachine.plus.internal.annotation.InternalBidMachineApi
import io.bidmachine.plus.regulations.Restriction

/**
 * Decides whether a group of identifier-adjacent signals may be used for the current request.
 *
 * Built from the set of active [Restriction]s.
 */
@InternalBidMachineApi
@ConsistentCopyVisibility
data class PrivacyGate internal constructor(
    private val restrictions: Set<Restriction>
) {
    /**
     * An empty restriction set allows every group; any restriction listing the group denies it.
     */
    fun allows(group: SignalGroup): Boolean {
        // A signal group is allowed only if no restriction would block it.
        return restrictions.none { group in it.signalGroups }
    }
}
