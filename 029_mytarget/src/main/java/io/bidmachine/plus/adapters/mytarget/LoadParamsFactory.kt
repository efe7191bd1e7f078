package io.bidmachine.plus.adapters.mytarget

import io.bidmachine.plus.BannerAdSize
import io.bidmachine.plus.mediation.adapter.AdLoadContext

internal class LoadParamsFactory {

    /**
     * The build runs inside the AdLoadContext, and any failure comes back as a failed Result.
     */
    fun createLoadParams(context: AdLoadContext): Result<LoadParams> =
        context.invoke(this::buildLoadParams)

    fun createBannerLoadParams(context: AdLoadContext): Result<BannerLoadParams> =
        context.invoke(this::buildBannerLoadParams)

    private fun buildLoadParams(context: AdLoadContext): LoadParams {
        return context.adUnit.toLoadParams()
    }

    /**
     * Only MREC, Leaderboard and Banner leave this function.
     */
    private fun buildBannerLoadParams(context: AdLoadContext): BannerLoadParams {
        val slot = context.adUnit.toLoadParams()
        return BannerLoadParams(
            slot = slot,
            // Adaptive sizes that fit a leaderboard get one; everything else falls back to a plain banner.
            bannerSize = when (val size = context.bannerSize) {
                BannerAdSize.MREC,
                BannerAdSize.Leaderboard -> size
                else -> if (size.isAdaptive &&
                    size.width >= BannerAdSize.Leaderboard.width &&
                    size.height >= BannerAdSize.Leaderboard.height
                ) {
                    BannerAdSize.Leaderboard
                } else {
                    BannerAdSize.Banner
                }
            },
        )
    }
}
