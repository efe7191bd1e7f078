/*
 * Reports clicks on an interstitial's banner as Clicked events through the owning listener's
 * adapter. It reuses the owner's logger and FilledAd, so each click carries the same ad as the
 * interstitial.
 */
package io.bidmachine.plus.adapters.mytarget

import com.my.target.ads.InterstitialAd
import io.bidmachine.plus.mediation.adapter.AdapterEvent

internal class InterstitialBannerListener(
    private val owner: InterstitialListener,
) : InterstitialAd.InterstitialAdBannerListener() {

    override fun onClick(ad: InterstitialAd, info: InterstitialAd.BannerInfo) {
        owner.logger.d { describeClicked() }
        owner.adapter.eventFlow.emitEvent(AdapterEvent.Clicked(owner.filledAd))
    }

    public companion object {
        private fun describeClicked(): String = "ad: event=clicked"
    }
}
