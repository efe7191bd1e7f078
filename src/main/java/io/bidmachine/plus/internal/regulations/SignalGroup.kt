package io.bidmachine.plus.internal.regulations

import io.bidmachine.plus.internal.annotation.InternalBidMachineApi

/**
 * Buckets of request parameters that are gated by the privacy gate.
 */
@InternalBidMachineApi
enum class SignalGroup {
    /**
     * Each group is checked through PrivacyGate.allows before its parameters are sent.
     */
    SensitiveIds,

    PreciseLocation,

    DeviceFingerprint,

    Network
}
