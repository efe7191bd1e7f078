/*
 * Holds an optional banner format, plus a shared, mutable instance counter.
 */
package io.bidmachine.plus.mediation

data class AdFormat(val banner: BannerFormat?) {
    companion object {
        private val AD_FORMAT_SET = hashSetOf<String?>(
            "banner"
        )
        @JvmField
        var instanceCount = 0
    }
}
