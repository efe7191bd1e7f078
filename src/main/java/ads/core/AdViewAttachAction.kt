package ads.core

import android.view.Gravity
import android.view.View
import io.bidmachine.plus.BannerAd
import io.bidmachine.plus.internal.view.attachAdView

/**
 * Places the view supplied by the banner into it, centered.
 */
class AdViewAttachAction(private val bannerAd: BannerAd) {

    var view: View? = null

    fun attach() {
        // Does nothing when no view has been set.
        val adView = view ?: return
        // Default width and height, centered in the banner.
        bannerAd.attachAdView(adView, gravity = Gravity.CENTER)
    }
}
