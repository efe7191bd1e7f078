package app.ads

import io.bidmachine.plus.internal.ads.BannerAdObject

/** Сообщает нативному баннеру о победе в аукционе, если он создан. */
internal class NotifyWinAction(private val banner: BannerAdView) {
    fun run() {
        // Without a native banner the win report is dropped and nothing is created.
        val nativeBanner = banner.adObject.cached.get() as BannerAdObject?
        if (nativeBanner != null) {
            nativeBanner.notifyWin()
        }
    }
}
