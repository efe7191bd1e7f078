/*
 * Banner size and adaptiveness; only width has no default.
 */
package io.bidmachine.plus.mediation

data class BannerFormat(
    val width: Int?,
    val height: Int? = null,
    val isAdaptive: Boolean? = null,
)
