package app.ads

import io.bidmachine.plus.overlayRelease
import io.bidmachine.plus.internal.ads.BannerAdObject

/**
 * Уничтожение баннера: снимает overlay, уничтожает нативный баннер (если он создан)
 * и удаляет все дочерние view.
 */
internal class DestroyBannerAction(private val banner: BannerAdView) {
    fun run() {
        // The overlay is released first, even when no native banner was ever created.
        overlayRelease(banner)
        // Reads the existing reference without creating one, so destroying never makes a new
        // native banner.
        val nativeBanner = banner.adObject.cached.get() as BannerAdObject?
        if (nativeBanner != null) {
            banner.logger.d { describeDestroy(banner) }
            nativeBanner.destroy()
        }
        // Child views are removed on every path, whether or not a native banner existed.
        banner.removeAllViews()
    }

    private companion object {
        private fun describeDestroy(banner: BannerAdView): String =
            "destroy: event=started " +
                "integrationType=${banner.integrationType}"
    }
}
