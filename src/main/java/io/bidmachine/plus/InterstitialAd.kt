package io.bidmachine.plus

/**
 * Class which represents a BidMachine Interstitial ad placement and handles Interstitial ad usage in your app.
 */
class InterstitialAd(
    sdk: BidMachine,
    placementId: String
) : app.ads.InterstitialAd(sdk, placementId)
