/*
 * Holds optional per-format options; only a banner format, absent by default.
 */
package io.bidmachine.plus.mediation

data class AdFormatOptions(
    val banner: BannerFormat? = null,
) {
    override fun toString(): String = "AdFormat(banner=$banner)"
}
