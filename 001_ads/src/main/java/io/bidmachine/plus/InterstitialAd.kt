/*
 * Public interstitial type that only binds the SDK and placement id.
 */
package io.bidmachine.plus

import core.BaseInterstitialAd

class InterstitialAd(
    sdk: BidMachine,
    placementId: String
) : BaseInterstitialAd(sdk, placementId)
