/*
 * Rewarded counterpart of the interstitial producer. It builds a rewarded ad for the presenter's
 * unit id, applies both extras sources, attaches a listener that feeds the producer channel,
 * stores the ad on the presenter and starts loading. It then waits for the producer to close
 * before detaching that listener.
 */
package io.bidmachine.plus.mediation

import android.content.Context
import io.bidmachine.plus.internal.ads.lifecycle.LifecycleEvent
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import org.bidon.sdk.ads.rewarded.RewardedAd

internal class RewardedAdProducer(
    private val source: RewardedPresenter,
    private val context: Context,
    private val adUnitId: String
) {
    /**
     * Returns only after producerScope closes.
     */
    suspend fun produce(producerScope: ProducerScope<LifecycleEvent>) {
        val eventChannel = producerScope.channel
        val ad = RewardedAd(source.adUnitId)
        (source.observableExtras.extras + source.adExtras.extras).forEach {
            ad.addExtra(it.key, it.value)
        }
        ad.setRewardedListener(RewardedEventListener(source.adUnitId, eventChannel))
        source.adObject = ad

        ad.loadAd(context, 0.0)

        // Detach the event listener once the producer is closed
        producerScope.awaitClose {
            ad.clearListener()
        }
    }

    private fun RewardedAd.clearListener() {
        // An empty listener stops callbacks from reaching the channel once the producer is gone.
        setRewardedListener(EmptyRewardedListener())
    }
}
