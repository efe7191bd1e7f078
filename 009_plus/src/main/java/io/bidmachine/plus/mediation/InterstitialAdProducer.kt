/*
 * Loads one interstitial ad and reports its lifecycle into the producer channel. produce builds
 * the ad from the presenter's unit id, copies in the observable extras and the ad extras, and
 * hands the ad to the presenter. It then starts the load and suspends until the producer closes,
 * then swaps the event listener for an inert one.
 */
package io.bidmachine.plus.mediation

import android.content.Context
import io.bidmachine.plus.internal.ads.lifecycle.LifecycleEvent
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import org.bidon.sdk.ads.interstitial.InterstitialAd

internal class InterstitialAdProducer(
    private val source: InterstitialPresenter,
    private val context: Context,
    private val adUnitId: String
) {
    /**
     * Suspends until producerScope is closed, so the caller's coroutine stays busy for the whole
     * life of the ad.
     */
    suspend fun produce(producerScope: ProducerScope<LifecycleEvent>) {
        val eventChannel = producerScope.channel
        val ad = InterstitialAd(source.adUnitId)
        (source.observableExtras.extras + source.adExtras.extras).forEach {
            ad.addExtra(it.key, it.value)
        }
        ad.setInterstitialListener(InterstitialEventListener(source.adUnitId, eventChannel))
        // The presenter holds the ad before loading starts.
        source.adObject = ad

        ad.loadAd(context, 0.0)

        // Detach the event listener once the producer is closed
        producerScope.awaitClose {
            ad.clearListener()
        }
    }

    private fun InterstitialAd.clearListener() {
        // A fresh adapter replaces the channel-backed listener, so later ad callbacks no longer
        // try to send into a closed channel.
        setInterstitialListener(InterstitialListenerAdapter())
    }
}
