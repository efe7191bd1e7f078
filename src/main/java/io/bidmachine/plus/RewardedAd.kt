package io.bidmachine.plus

/**
 * Class which represents a BidMachine Rewarded ad placement and handles Rewarded ad usage in your app.
 */
class RewardedAd(
    sdk: BidMachine,
    placementId: String
) : app.ads.RewardedAd(sdk, placementId)
