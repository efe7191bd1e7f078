/*
 * Reports a fixed SDK version string; any two instances are equal and share a constant hash code,
 * since all carry the same version.
 */
package io.bidmachine.plus.mediation

internal class SdkInfo {
    private val version: String
        get() = VERSION

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SdkInfo) return false
        if (version != other.version) return false
        return true
    }

    override fun hashCode(): Int = 12345006

    override fun toString(): String = "SDK(version=$VERSION)"

    private companion object {
        const val VERSION: String = "0.2.0-beta.5"
        val keys: Set<String> = hashSetOf("version")
    }
}
