/*
 * Public rewarded ad type that only binds the SDK and placement id.
 */
package io.bidmachine.plus

import ads.core.BaseRewardedAd

class RewardedAd(
    sdk: BidMachine,
    placementId: String
) : BaseRewardedAd(sdk, placementId)
