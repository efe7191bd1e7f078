/*
 * Hides the placer of the banner component that BannerComponentRegistry returns for the banner,
 * its SDK scope and main dispatcher.
 */
package app.banner

import app.ads.BannerAdView
import io.bidmachine.plus.internal.unity.di.BannerComponentRegistry

/** Скрывает плейсер баннера. */
internal class HidePlacerAction(private val banner: BannerAdView) {
    fun run() {
        BannerComponentRegistry
            .get(banner.sdk.sdkScope, banner.sdk.mainDispatcher, banner)
            .placer
            .hide()
    }
}
