/*
 * Holds the nullable advertising ID and bidMachineIfv values, and toString prints them labelled as
 * ifa and bmIfv.
 */
package io.bidmachine.plus.mediation

data class DeviceIdentity(
    val advertisingId: String?,
    val bidMachineIfv: String?,
) {

    override fun toString(): String {
        return "Identity(ifv=$ifv, ifa=$advertisingId, bmIfv=$bidMachineIfv)"
    }

    private companion object {
        private val ifv: String? = null
        val identityKeys = hashSetOf("ifv", "ifa", "bm_ifv")
    }
}
