/*
 * Holds SDK version metadata, with a default and a custom string form.
 */
package io.bidmachine.plus.mediation

data class SdkInfo(
    val version: String = "0.2.0-beta.0",
) {
    override fun toString(): String = "SDK(version=$version)"
}
