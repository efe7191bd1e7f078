package io.bidmachine.plus.adapters.mytarget

import io.bidmachine.plus.BannerAdSize
import io.bidmachine.plus.mediation.adapter.AdAuctionParamSource

internal class LoadParamsFactory {

    /**
     * The build runs inside the AdAuctionParamSource, and any failure comes back as a failed Result.
     */
    fun createLoadParams(context: AdAuctionParamSource): Result<MyTargetAuctionParams<LoadParams>> =
        context.invoke { MyTargetAuctionParams(activity, adUnit, buildLoadParams(this)) }

    fun createBannerLoadParams(context: AdAuctionParamSource): Result<MyTargetAuctionParams<BannerLoadParams>> =
        context.invoke { MyTargetAuctionParams(activity, adUnit, buildBannerLoadParams(this)) }

    private fun buildLoadParams(context: AdAuctionParamSource): LoadParams {
        return AdUnitMapper.buildRequest(context.adUnit)
    }

    /**
     * Only MREC, Leaderboard and Banner leave this function.
     */
    private fun buildBannerLoadParams(context: AdAuctionParamSource): BannerLoadParams {
        val slot = AdUnitMapper.buildRequest(context.adUnit)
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
