/*
 * Cancels any pending show job, then removes every view from the banner container.
 */
package io.bidmachine.plus.internal.mediation

import io.bidmachine.plus.AdState

internal class BannerViewCleaner(
    private val banner: MediationBannerAd,
) {

    suspend operator fun invoke(state: AdState) {
        banner.showJob?.cancel()
        banner.bannerContainer.removeAllViews()
    }

}
