/*
 * Drives the SDK the way an app would: start gets and initializes an instance per app key, and
 * each ad method creates an ad, attaches a Printer and starts its load. Every callback ends in
 * say, which records the line in lines and prints it. A runner polls lines for text such as
 * "interstitial inter_rtb: onAdLoaded". The content layout exists only after onCreate, so
 * inlineBanner must be called after it.
 */
package io.bidmachine.plus.example

import android.app.Activity
import android.os.Bundle
import android.widget.FrameLayout
import io.bidmachine.plus.AdInfo
import io.bidmachine.plus.BannerAd
import io.bidmachine.plus.BannerAdSize
import io.bidmachine.plus.BannerListener
import io.bidmachine.plus.BidMachine
import io.bidmachine.plus.BidMachineError
import io.bidmachine.plus.InitializationConfig
import io.bidmachine.plus.InterstitialAd
import io.bidmachine.plus.InterstitialListener
import io.bidmachine.plus.PositionedBannerAd
import io.bidmachine.plus.Reward
import io.bidmachine.plus.RewardedAd
import io.bidmachine.plus.RewardedListener
import java.util.concurrent.CopyOnWriteArrayList

/**
 * An app's part: it gets an SDK instance, initializes it, loads and shows ads and prints every
 * callback it gets.
 */
class ExampleActivity : Activity() {

    /** Every printed line, so a runner can wait for one. */
    val lines: MutableList<String> = CopyOnWriteArrayList()

    /**
     * Set once in onCreate. Reading it earlier throws, and only this class can replace it.
     */
    lateinit var content: FrameLayout
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        content = FrameLayout(this)
        setContentView(content)
    }

    fun say(line: String) {
        lines += line
        println("[example] $line")
    }

    /**
     * Gets the SDK for [appKey], sets regulations and an extra, and initializes it with [config].
     */
    fun start(appKey: String, config: InitializationConfig): BidMachine {
        val sdk = BidMachine.instance(this, appKey)
        sdk.regulations.setGdpr(true).setGdprConsent(true).setCoppa(false)
        sdk.addExtra("app_mode", "example")
        // The callback prints the app key and integration type with the result, e.g.
        // "example-mediation Mediation: onInitialized status=... error=null", which is the text
        // the runner waits for.
        sdk.initialize(config) { status, error ->
            say("$appKey ${config.integrationType}: onInitialized status=$status error=$error")
        }
        return sdk
    }

    fun interstitial(sdk: BidMachine, placementId: String): InterstitialAd =
        InterstitialAd(sdk, placementId).apply {
            // The listener is set before load, so callbacks from this load reach the Printer.
            listener = Printer("interstitial $placementId")
            load(this@ExampleActivity)
        }

    fun rewarded(sdk: BidMachine, placementId: String): RewardedAd =
        RewardedAd(sdk, placementId).apply {
            listener = Printer("rewarded $placementId")
            load(this@ExampleActivity)
        }

    /**
     * A banner inside the activity's layout.
     */
    fun inlineBanner(sdk: BidMachine, placementId: String, size: BannerAdSize): BannerAd =
        BannerAd(this, sdk, placementId, size).apply {
            listener = Printer("banner $placementId")
            content.addView(this)
            load(this@ExampleActivity)
        }

    /**
     * A banner the SDK places over the activity once [PositionedBannerAd.show] is called.
     */
    fun positionedBanner(sdk: BidMachine, placementId: String): PositionedBannerAd =
        PositionedBannerAd(this, sdk, placementId).apply {
            listener = Printer("positioned banner $placementId")
            load(this@ExampleActivity)
        }

    /**
     * One listener serves every ad kind. Each line starts with the name given here, e.g. "banner
     * banner_exchange: onAdShown", so a runner can match the ad and the callback together.
     */
    private inner class Printer(private val name: String) : InterstitialListener, RewardedListener, BannerListener {
        /**
         * Returns null for a null adInfo, which prints as "null". A missing networkName or ecpm
         * extra also prints as "null".
         */
        private fun info(adInfo: AdInfo?) =
            adInfo?.let { "network=${it.extras["networkName"]} ecpm=${it.extras["ecpm"]} revenue=${it.revenue} precision=${it.revenuePrecision}" }

        override fun onAdLoaded(adInfo: AdInfo) = say("$name: onAdLoaded ${info(adInfo)}")
        /**
         * Only the error code is printed, not the message.
         */
        override fun onAdLoadFailed(adInfo: AdInfo?, error: BidMachineError) = say("$name: onAdLoadFailed code=${error.code}")
        override fun onAdShown(adInfo: AdInfo) = say("$name: onAdShown")
        override fun onAdShowFailed(adInfo: AdInfo?, error: BidMachineError) = say("$name: onAdShowFailed code=${error.code}")
        override fun onAdRevenuePaid(adInfo: AdInfo) = say("$name: onAdRevenuePaid ${info(adInfo)}")
        override fun onAdClicked(adInfo: AdInfo) = say("$name: onAdClicked")
        override fun onAdExpired(adInfo: AdInfo) = say("$name: onAdExpired")
        override fun onAdClosed(adInfo: AdInfo) = say("$name: onAdClosed")
        override fun onAdRewarded(adInfo: AdInfo, reward: Reward?) = say("$name: onAdRewarded reward=$reward")
    }
}
