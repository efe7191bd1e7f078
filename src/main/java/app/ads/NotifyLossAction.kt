package app.ads

import io.bidmachine.plus.internal.ads.BannerAdObject

/** Передаёт в нативный баннер цену и причину аукционного проигрыша. */
internal class NotifyLossAction(
    private val banner: BannerAdView,
    private val price: Double,
    private val lossReason: String,
) {
    fun run() {
        // Without a native banner the loss report is dropped and not created on demand.
        val nativeBanner = banner.adObject.cached.get() as BannerAdObject?
        if (nativeBanner != null) {
            nativeBanner.notifyLoss(price, lossReason)
        }
    }
}
