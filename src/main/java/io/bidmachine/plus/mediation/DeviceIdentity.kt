package io.bidmachine.plus.mediation

data class DeviceIdentity(
    val ifa: String?,
    val bmIfv: String?,
) {
    // ifv is never set, so it always prints as null
    override fun toString(): String = "Identity(ifv=null, ifa=$ifa, bmIfv=$bmIfv)"

    companion object {
        private val KNOWN_KEYS = hashSetOf("ifv", "ifa", "bm_ifv")
    }
}
