package io.bidmachine.plus.exchange

import android.app.Activity
import android.os.Looper
import io.bidmachine.interstitial.InterstitialAd
import io.bidmachine.plus.AdInfo
import io.bidmachine.plus.AdState
import io.bidmachine.plus.BidMachineError
import io.bidmachine.plus.InterstitialListener
import io.bidmachine.plus.internal.ads.DefaultAdListenable
import io.bidmachine.plus.internal.coroutines.DefaultCoroutineScoped
import io.bidmachine.plus.internal.extras.DefaultObservableAdExtras
import io.bidmachine.plus.internal.log.NoOpLogger
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ExchangeInterstitialTest {

    private val events = mutableListOf<String>()
    private val listenable = DefaultAdListenable().apply {
        listener = object : InterstitialListener {
            override fun onAdLoaded(adInfo: AdInfo) {
                events += "loaded ${adInfo.placementId} ${adInfo.extras["networkName"]}"
            }

            override fun onAdLoadFailed(adInfo: AdInfo?, error: BidMachineError) {
                events += "loadFailed ${error.code}"
            }

            override fun onAdShown(adInfo: AdInfo) {
                events += "shown"
            }

            override fun onAdClosed(adInfo: AdInfo) {
                events += "closed"
            }
        }
    }
    private val factory = AdObjectFactoryImpl(NoOpLogger, DefaultObservableAdExtras(), Dispatchers.Main)
    private val activity = Robolectric.buildActivity(Activity::class.java).get()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun loadsShowsAndClosesAnInterstitial() {
        val ad = factory.createInterstitial(DefaultCoroutineScoped(Dispatchers.Main), "placement", listenable)
        ad.load(activity)
        idle()
        assertEquals(listOf("loaded placement bidmachine"), events)
        assertEquals(AdState.Loaded, ad.stateFlow.value)
        assertTrue(ad.canShow)

        ad.show(activity)
        idle()
        ((ad as InterstitialAdObjectImpl).core.ad as InterstitialAd).close()
        idle()
        assertEquals(listOf("loaded placement bidmachine", "shown", "closed"), events)
        assertEquals(AdState.Consumed, ad.stateFlow.value)
    }

    @Test
    fun aFailedRequestReportsOneLoadFailureAndLeavesTheAdIdle() {
        val ad = factory.createInterstitial(DefaultCoroutineScoped(Dispatchers.Main), " ", listenable)
        ad.load(activity)
        idle()
        assertEquals(listOf("loadFailed 103"), events)
        assertEquals(AdState.Idle, ad.stateFlow.value)
    }
}
