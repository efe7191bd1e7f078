package io.bidmachine.plus.mediation

/**
 * Cache settings.
 *
 * <pre>
 * | field                  | type     | nullable |
 * |------------------------|----------|----------|
 * | cache_size             | int\?    | yes      |
 * | threshold              | double\? | yes      |
 * | force_waterfall_launch | bool\?   | yes      |
 * </pre>
 */
data class CacheConfig(

    val cacheSize: Int?,

    val threshold: Double?,

    val forceWaterfallLaunch: Boolean?,
) {

    /**
     * Prints all three nullable settings, and a missing one shows as null.
     */
    override public fun toString(): String =
        ("CacheConfig(cacheSize=$cacheSize, threshold=$threshold, forceWaterfallLaunch=$forceWaterfallLaunch)")

    internal companion object {
        // Empty, because every cache setting is optional.
        public val REQUIRED_KEYS: Set<String> = hashSetOf()

        public val KNOWN_KEYS: Set<String> = hashSetOf("cache_size", "threshold", "force_waterfall_launch")

        // A mutable shared counter. Writes to it have no synchronization.
        public var instanceCount: Int = 0
    }
}
