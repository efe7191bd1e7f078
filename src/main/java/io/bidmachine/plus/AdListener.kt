package io.bidmachine.plus

/**
 * Callbacks of an ad's lifecycle. Every method has an empty body, so a listener overrides only
 * what it needs.
 */
interface AdListener {
    fun onAdLoaded(adInfo: AdInfo) {}

    fun onAdLoadFailed(adInfo: AdInfo?, error: BidMachineError) {}

    fun onAdShown(adInfo: AdInfo) {}

    fun onAdShowFailed(adInfo: AdInfo?, error: BidMachineError) {}

    fun onAdRevenuePaid(adInfo: AdInfo) {}

    fun onAdClicked(adInfo: AdInfo) {}

    fun onAdExpired(adInfo: AdInfo) {}
}

/**
 * Adds close, which only fullscreen ads have.
 */
interface FullscreenAdListener : AdListener {
    fun onAdClosed(adInfo: AdInfo) {}
}

interface InterstitialListener : FullscreenAdListener

interface RewardedListener : FullscreenAdListener {
    /**
     * reward may be null, so handle that case rather than assume a reward.
     */
    fun onAdRewarded(adInfo: AdInfo, reward: Reward?) {}
}

/**
 * Banners add no callbacks of their own.
 */
interface BannerListener : AdListener
