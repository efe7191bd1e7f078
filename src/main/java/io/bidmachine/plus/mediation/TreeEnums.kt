package io.bidmachine.plus.mediation

/**
 * Format a tree serves (`ad_type`); [urlSegment] names it in the server paths.
 */
enum class AdFormat(val urlSegment: String) {
    /**
     * Changing a urlSegment changes the server path that is requested for that format.
     */
    Banner("banner"),
    Interstitial("interstitial"),
    Rewarded("rewarded");

    override fun toString(): String = urlSegment
}

/**
 * Tree `status`; only an enabled tree runs.
 */
enum class TreeStatus(@JvmField val key: String) {
    Enabled("enabled"),
    Disabled("disabled");

    override fun toString(): String = key
}
