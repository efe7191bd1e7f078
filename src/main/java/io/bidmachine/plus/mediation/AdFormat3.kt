package io.bidmachine.plus.mediation

data class AdFormat3(
    val banner: BannerFormat? = null,
) {
    /**
     * Label reads "AdFormat" rather than the class name.
     */
    override fun toString(): String = "AdFormat(banner=$banner)"
}
