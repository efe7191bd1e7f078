package io.bidmachine.plus.regulations

import io.bidmachine.plus.internal.regulations.SignalGroup

/**
 * A rule in force for the user, with the signal groups it keeps out of requests.
 */
enum class Restriction(val signalGroups: Set<SignalGroup>) {
    /**
     * Coppa and GdprNoConsent keep out the same three groups; NonPersonalized keeps out only
     * sensitive ids.
     */
    Coppa(setOf(SignalGroup.SensitiveIds, SignalGroup.PreciseLocation, SignalGroup.DeviceFingerprint)),
    NonPersonalized(setOf(SignalGroup.SensitiveIds)),
    GdprNoConsent(setOf(SignalGroup.SensitiveIds, SignalGroup.PreciseLocation, SignalGroup.DeviceFingerprint)),
    GdprNoPreciseLocation(setOf(SignalGroup.PreciseLocation)),
}
