package app.banner

import app.ads.BannerAdView
import io.bidmachine.plus.BannerAdSize
import io.bidmachine.plus.BannerPosition

/**
 * Размещает баннер поверх контента с заданными размером и позицией (через
 * [BannerAdPositioning.placeOverlay]).
 */
internal class PlaceOverlayAction(
    private val banner: BannerAdView,
    private val size: BannerAdSize,
    private val position: BannerPosition,
) {
    /**
     * Size and position are passed through unchanged; any checks or placement rules belong to the
     * placeOverlay call.
     */
    fun run() {
        io.bidmachine.plus.placeOverlay(banner, size, position)
    }
}
