package io.bidmachine.plus

import android.app.Activity
import android.os.Looper
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Runs the main looper until [until] holds or [timeoutMs] passes; network work runs on other
 * threads meanwhile.
 */
internal fun pump(timeoutMs: Long = 5000, until: () -> Boolean): Boolean {
    // The deadline is wall-clock time because the network threads run in real time, not on the
    // looper's clock.
    val end = System.currentTimeMillis() + timeoutMs
    while (System.currentTimeMillis() < end) {
        // idleFor also moves the looper clock forward 5 ms, so delayed main-thread tasks come due
        // and run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5))
        if (until()) return true
        // Leaves the other threads time to progress between checks.
        Thread.sleep(5)
    }
    // One last check after the deadline. It returns false only if the condition still fails.
    return until()
}

/** A resumed activity whose window has focus, as the foreground activity's has on a device. */
internal fun activity(): Activity = Robolectric.buildActivity(Activity::class.java).setup().windowFocusChanged(true).get()

/**
 * A new SDK instance under [appKey], initialized with [config]; the callback's result is
 * "ok" or the error code.
 */
internal fun initialized(appKey: String, config: InitializationConfig): Pair<BidMachine, String> {
    val sdk = BidMachine.instance(RuntimeEnvironment.getApplication(), appKey)
    var result: String? = null
    // Gives "ok" only with a status and no error. A null status with a null error gives "error
    // null".
    sdk.initialize(config) { status, error -> result = if (status != null && error == null) "ok" else "error ${error?.code}" }
    pump { result != null }
    // "no callback" means pump timed out before the callback ran.
    return sdk to (result ?: "no callback")
}

/**
 * Records every listener callback as a short word, e.g. "loaded", "loadFailed 103".
 */
internal class Events : InterstitialListener, RewardedListener, BannerListener {
    /**
     * Copy-on-write, so iterating in await never throws ConcurrentModificationException while a
     * callback appends.
     */
    val list: MutableList<String> = CopyOnWriteArrayList()
    var lastInfo: AdInfo? = null

    override fun onAdLoaded(adInfo: AdInfo) = add("loaded", adInfo)
    override fun onAdLoadFailed(adInfo: AdInfo?, error: BidMachineError) = add("loadFailed ${error.code}", adInfo)
    override fun onAdShown(adInfo: AdInfo) = add("shown", adInfo)
    override fun onAdShowFailed(adInfo: AdInfo?, error: BidMachineError) = add("showFailed ${error.code}", adInfo)
    override fun onAdRevenuePaid(adInfo: AdInfo) = add("revenue", adInfo)
    override fun onAdClicked(adInfo: AdInfo) = add("clicked", adInfo)
    override fun onAdExpired(adInfo: AdInfo) = add("expired", adInfo)
    override fun onAdClosed(adInfo: AdInfo) = add("closed", adInfo)
    override fun onAdRewarded(adInfo: AdInfo, reward: Reward?) = add("rewarded", adInfo)

    private fun add(event: String, adInfo: AdInfo?) {
        list += event
        // A callback without info keeps the previous lastInfo.
        if (adInfo != null) lastInfo = adInfo
    }

    /**
     * A prefix match, so "loadFailed" matches "loadFailed 103".
     */
    fun await(event: String, timeoutMs: Long = 5000) = pump(timeoutMs) { list.any { it.startsWith(event) } }
}
