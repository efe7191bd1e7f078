/*
 * Places the banner view in its container. When an ad is bound and the loader's state intent is
 * Showing, it emits Shown for that ad into the loader's adEvents so the collector dispatches the
 * impression.
 */
package io.bidmachine.plus.internal.mediation

import android.view.View
import io.bidmachine.plus.AdState
import io.bidmachine.plus.mediation.adapter.AdapterEvent
import kotlinx.coroutines.CoroutineScope

internal class BannerShowAction(
    private val banner: MediationBannerAd,
    private val view: View,
) {

    suspend operator fun invoke(scope: CoroutineScope) {
        banner.run {
            bannerContainer.showAd(view, size)
            bannerLoader.currentAd
                ?.takeIf { bannerLoader.state.intent.value == AdState.Showing }
                ?.let { bannerLoader.adEvents.emit(AdapterEvent.Shown(it.ad)) }
        }
    }

}
