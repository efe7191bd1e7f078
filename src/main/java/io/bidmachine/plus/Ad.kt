package io.bidmachine.plus

/**
 * An ad placement an app loads and listens to.
 */
interface Ad<L : AdListener> : Destroyable {
    var listener: L?
    val isLoaded: Boolean
    val isLoading: Boolean
    val isExpired: Boolean
}

/**
 * Custom key-value pairs sent with ad requests; a null value removes the key.
 */
interface AdExtras {
    /**
     * A read-only view of the pairs; change them with addExtra.
     */
    val extras: Map<String, String>

    fun addExtra(key: String, value: String?)
}
