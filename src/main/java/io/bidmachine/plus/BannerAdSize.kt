package io.bidmachine.plus

/**
 * Size of a banner in dp.
 */
sealed class BannerAdSize(val width: Int, val height: Int) {
    object Banner : BannerAdSize(320, 50)
    object Leaderboard : BannerAdSize(728, 90)
    object MREC : BannerAdSize(300, 250)

    /**
     * A size that the network fits into the given width and height.
     */
    class Adaptive(width: Int, height: Int) : BannerAdSize(width, height) {
        /**
         * Adaptive sizes compare by value, while the fixed sizes are singletons compared by
         * identity.
         */
        override fun equals(other: Any?): Boolean =
            other is Adaptive && other.width == width && other.height == height

        /**
         * Example: 320x50 hashes to 31*320+50 = 9970.
         */
        override fun hashCode(): Int = 31 * width + height
    }

    val isAdaptive: Boolean
        get() = this is Adaptive

    /**
     * The size an ad has once loaded: the size the integration reports, or this requested size
     * when it reports none.
     */
    fun toLoadedSize(loaded: BannerAdSize?): BannerAdSize = loaded ?: this

    /**
     * Example: Banner prints "Banner(320x50)".
     */
    override fun toString(): String = "${javaClass.simpleName}(${width}x$height)"

    companion object {
        @JvmStatic
        fun adaptive(width: Int, height: Int): BannerAdSize = Adaptive(width, height)
    }
}

enum class BannerPosition {
    HorizontalTop,
    HorizontalBottom,
    VerticalLeft,
    VerticalRight;

    companion object {
        @JvmField
        val Default: BannerPosition = HorizontalBottom
    }
}
