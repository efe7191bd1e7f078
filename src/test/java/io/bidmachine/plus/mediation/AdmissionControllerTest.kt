/*
 * Tests AdmissionController, the cache of fills for one placement. Each fill also holds a slot in
 * a ConcurrentSlotCounter that the FillManager shares. admit keeps the best fills within the cache
 * size and the price threshold. It gives back fills that clear the threshold but not the size, and
 * destroys the rest, which frees their slots. An Expired event later emitted on a cached ad's
 * event flow removes that ad and destroys it. Work runs on the main dispatcher, so each step is
 * followed by a looper idle.
 */
package io.bidmachine.plus.mediation

import android.os.Looper
import io.bidmachine.plus.RevenuePrecision
import io.bidmachine.plus.internal.coroutines.DefaultCoroutineScoped
import io.bidmachine.plus.internal.log.NoOpLogger
import io.bidmachine.plus.internal.log.TagLogger
import io.bidmachine.plus.mediation.adapter.AdAuctionParamSource
import io.bidmachine.plus.mediation.adapter.AdAuctionParams
import io.bidmachine.plus.mediation.adapter.AdapterAdObject
import io.bidmachine.plus.mediation.adapter.AdapterEvent
import io.bidmachine.plus.mediation.adapter.AdapterEventFlow
import io.bidmachine.plus.mediation.ads.FilledAd
import io.bidmachine.plus.mediation.stats.models.BidType
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AdmissionControllerTest {

    /**
     * A minimal ad: its event flow is real so tests can emit events, and it only records whether
     * destroy was called.
     */
    private class TestAd : AdapterAdObject, AdapterEventFlow by AdapterEventFlow() {
        var destroyed = false
        override val canShow = true
        override fun load(adParams: AdAuctionParams) = Unit
        override fun getAuctionParam(auctionParamsScope: AdAuctionParamSource): Result<AdAuctionParams> =
            Result.failure(UnsupportedOperationException())
        override fun destroy() { destroyed = true }
        override fun notifyWin() = Unit
        override fun notifyLoss(winnerEcpm: Double, networkName: String?) = Unit
    }

    /**
     * The same counter goes into FillManager and is filled by the fill helper, so the test can
     * check which slots the controller frees.
     */
    private val counter = ConcurrentSlotCounter()
    private val settings = CacheSettingsStore()
    private val cache = AdmissionController(
        DefaultCoroutineScoped(Dispatchers.Main), TagLogger("Test", NoOpLogger), settings,
        FillManager(counter, DefaultCoroutineScoped(Dispatchers.Main)), ListenerRegistry(), "p",
    )

    /**
     * Each fill takes one slot in counter under placement "p", keyed by its eCPM as a whole
     * number. That is the slot the controller should free when it drops the fill.
     */
    private fun fill(ecpm: Double) = FillResult(
        TreeEventContext("a", "t", 1), EventContext("r", "max", ecpm.toLong(), ecpm), TestAd(),
        FilledAd("max", ecpm, null, RevenuePrecision.Exact), "p", false, false, BidType.CPM,
    ).also { counter.tryIncrement("p", ecpm.toLong(), 1) }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun cacheKeepsTheBestFillsWithinSizeAndThresholdAndDropsExpiredOnes() {
        // Size 2 and threshold 0.5: with a best fill of 10.0, fills below 10.0 × (1 − 0.5) = 5.0
        // are dropped.
        settings.put("p", CacheSettings(2, 0.5, false), 1)
        val (f10, f4, f6, f8) = listOf(10.0, 4.0, 6.0, 8.0).map(::fill)

        // The fills are passed unsorted. admitted comes back best first, here 10.0 then 8.0.
        val handedBack = cache.admit(listOf(f10, f4, f6, f8))
        idle()
        assertEquals(listOf(f10, f8), cache.admitted)
        // 6.0 passes the floor 10.0 x (1 - 0.5) but not the size: the caller gets it back.
        assertEquals(listOf(f6), handedBack)
        // 4.0 is below the floor: destroyed, and its instance slot is free again.
        assertTrue((f4.ad as TestAd).destroyed)
        // With a limit of 1, the slot for eCPM 4 is free again because f4 was destroyed. The slot
        // for 8 is still held by the admitted f8, so that increment fails.
        assertTrue(counter.tryIncrement("p", 4, 1))
        assertFalse(counter.tryIncrement("p", 8, 1))

        // The Expired event goes through the ad's own flow. The controller reacts after the looper
        // idles, dropping f8 from admitted and destroying it.
        f8.ad.emitEvent(AdapterEvent.Expired(f8.filledAd))
        idle()
        assertEquals(listOf(f10), cache.admitted)
        assertTrue((f8.ad as TestAd).destroyed)
    }
}
