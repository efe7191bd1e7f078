/*
 * Plays an app session against the mediation server stub. It sets up networks, a bid and
 * placements, builds the activity, and then takes the exchange instance and after it the mediation
 * instance through fullscreen, failing, inline and positioned ads. Each step waits for a printed
 * line through await, so the order follows callbacks rather than fixed delays, and a timeout only
 * prints a note. The mediation half is skipped when that instance does not initialize, and the
 * stub is stopped on both exits.
 */
package io.bidmachine.plus.example

import android.os.Looper
import java.time.Duration
import com.applovin.mediation.ads.MaxAdSession
import com.my.target.ads.InterstitialAd as MyTargetInterstitial
import io.bidmachine.FullScreenAd
import io.bidmachine.plus.BannerAdSize
import io.bidmachine.plus.BannerPosition
import io.bidmachine.plus.InitializationConfig
import io.bidmachine.plus.IntegrationType
import io.bidmachine.plus.stubs.server.MediationServerStub
import io.bidmachine.plus.stubs.server.TreeSpec.rtb
import io.bidmachine.plus.stubs.server.TreeSpec.sequential
import io.bidmachine.plus.stubs.server.TreeSpec.unit
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Runs [ExampleActivity] under Robolectric as an app would run it, against the mediation server
 * stand-in (or the endpoint given as -Dexample.endpoint), and plays the user: it closes each
 * shown ad. Every line the activity prints starts with "[example]".
 */
@RunWith(RobolectricTestRunner::class)
class ExampleRunner {

    private lateinit var activity: ExampleActivity

    /** Runs the main looper until a printed line contains [text]. */
    private fun await(text: String, timeoutMs: Long = 10_000) {
        // Each round advances the Robolectric main looper by 5 ms and sleeps 5 ms of real time, so
        // both looper work and work on other threads can progress. With the 10 000 ms default,
        // that is at most about 2000 rounds.
        val end = System.currentTimeMillis() + timeoutMs
        while (activity.lines.none { text in it } && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5))
            Thread.sleep(5)
        }
        // A timeout throws no exception: the note becomes a printed line and the caller goes on.
        if (activity.lines.none { text in it }) activity.say("(no \"$text\" within $timeoutMs ms)")
    }

    @Test
    fun run() {
        val server = MediationServerStub().start()
            .network("max", mapOf("sdk_key" to "example-max-key"))
            .network("vkads", emptyMap())
            .bid("vkads", 2.5, mapOf("slot_id" to 42))
        server.placement("interstitial", "inter_mediation").round(sequential("r1", unit("max", 2.0, mapOf("ad_unit_id" to "max-inter"))))
        server.placement("rewarded", "rewarded_mediation").round(sequential("r1", unit("max", 1.0, mapOf("ad_unit_id" to "max-rewarded"))))
        server.placement("interstitial", "inter_rtb").round(rtb("r1", "vkads"))
        // The runner expects this placement's load to fail and waits for onAdLoadFailed.
        server.placement("interstitial", "inter_no_fill").round(sequential("r1", unit("max", 1.0, mapOf("ad_unit_id" to "fail-no-fill"))))
        server.placement("banner", "banner_mediation").round(sequential("r1", unit("max", 1.0, mapOf("ad_unit_id" to "max-banner"))))
        server.placement("banner", "positioned_mediation").round(sequential("r1", unit("max", 1.0, mapOf("ad_unit_id" to "max-positioned"))))
        // A non-blank example.endpoint system property replaces the stub's URL; a blank one falls
        // back to it.
        val endpoint = System.getProperty("example.endpoint")?.takeIf { it.isNotBlank() } ?: server.endpointUrl
        // setup creates, starts and resumes the activity, and the activity is then given window
        // focus.
        activity = Robolectric.buildActivity(ExampleActivity::class.java).setup().windowFocusChanged(true).get()

        // Exchange.
        val exchange = activity.start("example-exchange", InitializationConfig(IntegrationType.Exchange))
        await("onInitialized")
        // The ad is created and its load started right away. Only the show call is wrapped in a
        // lambda, so showFullscreen can run it after onAdLoaded.
        showFullscreen(activity.interstitial(exchange, "inter_exchange").let { ad -> { ad.show(activity) } }, "interstitial inter_exchange") {
            // Exchange fullscreen ads are closed through FullScreenAd's last shown ad.
            FullScreenAd.getLastShown().close()
        }
        showFullscreen(activity.rewarded(exchange, "rewarded_exchange").let { ad -> { ad.show(activity) } }, "rewarded rewarded_exchange") {
            FullScreenAd.getLastShown().close()
        }
        // With an empty placement id, the Printer name is just "interstitial ", so the awaited
        // text has a space before the colon.
        activity.interstitial(exchange, "")
        await("interstitial : onAdLoadFailed")
        activity.inlineBanner(exchange, "banner_exchange", BannerAdSize.Banner)
        await("banner banner_exchange: onAdShown")
        positionedBanner(exchange, "positioned_exchange", BannerPosition.HorizontalTop)

        // Mediation.
        val mediation = activity.start("example-mediation", InitializationConfig(IntegrationType.Mediation, loggingEnabled = false, endpointUrl = endpoint))
        // This text matches only this instance's callback, since the exchange instance printed
        // onInitialized too.
        await("example-mediation Mediation: onInitialized")
        // When initialization failed or timed out, the mediation steps are skipped and the stub is
        // still stopped.
        if (!mediation.isInitialized) {
            server.stop()
            return
        }
        showFullscreen(activity.interstitial(mediation, "inter_mediation").let { ad -> { ad.show(activity) } }, "interstitial inter_mediation") {
            MaxAdSession.closeShownAd()
        }
        showFullscreen(activity.rewarded(mediation, "rewarded_mediation").let { ad -> { ad.show(activity) } }, "rewarded rewarded_mediation") {
            MaxAdSession.closeShownAd()
        }
        // This placement's round is an RTB round for vkads, and its shown ad is dismissed through
        // the myTarget interstitial rather than MAX.
        showFullscreen(activity.interstitial(mediation, "inter_rtb").let { ad -> { ad.show(activity) } }, "interstitial inter_rtb") {
            MyTargetInterstitial.dismissShown()
        }
        activity.interstitial(mediation, "inter_no_fill")
        await("interstitial inter_no_fill: onAdLoadFailed")
        activity.inlineBanner(mediation, "banner_mediation", BannerAdSize.Banner)
        await("banner banner_mediation: onAdShown")
        positionedBanner(mediation, "positioned_mediation", BannerPosition.HorizontalBottom)
        server.stop()
    }

    /**
     * Loads a positioned banner, shows it at [position], prints where it landed, then hides and
     * destroys it.
     */
    private fun positionedBanner(sdk: io.bidmachine.plus.BidMachine, placementId: String, position: BannerPosition) {
        val banner = activity.positionedBanner(sdk, placementId)
        await("positioned banner $placementId: onAdLoaded")
        banner.show(position)
        await("positioned banner $placementId: onAdShown")
        val rect = android.graphics.Rect()
        // The banner's and the content's screen rectangles are printed, so where the position put
        // the banner can be checked.
        banner.getGlobalVisibleRect(rect)
        val content = activity.findViewById<android.view.View>(android.R.id.content)!!
        val contentRect = android.graphics.Rect().also { content.getGlobalVisibleRect(it) }
        activity.say("positioned banner $placementId at $position: placed at $rect in the content $contentRect")
        banner.hide()
        banner.destroy()
    }

    /**
     * Waits for the ad [name] to load, shows it, and closes it as its user would.
     */
    private fun showFullscreen(show: () -> Unit, name: String, close: () -> Unit) {
        await("$name: onAdLoaded")
        show()
        await("$name: onAdShown")
        close()
        await("$name: onAdClosed")
    }
}
