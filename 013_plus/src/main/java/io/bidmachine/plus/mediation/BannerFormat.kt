/*
 * Holds banner size options: a width, an optional height and an optional adaptive flag.
 */
package io.bidmachine.plus.mediation

data class BannerFormat(
    val width: Int?,
    val height: Int? = null,
    val isAdaptive: Boolean? = null,
) {
    companion object {
        private val allowedKeys = hashSetOf("width", "height", "is_adaptive")
        var creationCount = 0
    }
}
