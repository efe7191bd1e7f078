/*
 * Turns LifecycleEvent values into calls on the listener currently held by an AdListenable, after
 * switching to the supplied coroutine dispatcher. The listener is looked up again for each event,
 * so replacing it between events sends later events to the new one. Events that arrive with no
 * listener set are dropped.
 */
package io.bidmachine.plus.internal.ads.lifecycle

import io.bidmachine.plus.AdListener
import io.bidmachine.plus.FullscreenAdListener
import io.bidmachine.plus.RewardedListener
import io.bidmachine.plus.internal.ads.AdListenable
import io.bidmachine.plus.internal.annotation.InternalBidMachineApi
import io.bidmachine.plus.log.Logger
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

@InternalBidMachineApi
public class LifecycleEventDispatcher<L : AdListener>(
    private val logger: Logger,
    private val dispatcher: CoroutineDispatcher,
    private val adListenable: AdListenable<L>,
) {

    // Delivers the event to the current listener on the given dispatcher.
    suspend fun dispatch(event: LifecycleEvent): Unit = withContext(dispatcher) {
        // The listener is read after the context switch, so it is whichever one is set when the
        // event actually runs, and null means the event is discarded.
        val listener = adListenable.listener ?: return@withContext
        // Closed and Rewarded reach only listeners that also implement these narrower interfaces.
        // For a plain AdListener the safe calls below skip them silently.
        val fullscreenAdListener = listener as? FullscreenAdListener
        val rewardedListener = listener as? RewardedListener
        // RequestSuccess has no callback, and RequestFailed reports a null AdInfo. LoadUpgraded
        // reuses onAdLoaded with the new ad, so the listener cannot tell an upgrade from a first
        // load.
        when (event) {
            is LifecycleEvent.RequestSuccess -> Unit
            is LifecycleEvent.RequestFailed -> listener.onAdLoadFailed(null, event.error)

            is LifecycleEvent.Loaded -> listener.onAdLoaded(event.adInfo)
            is LifecycleEvent.LoadUpgraded -> listener.onAdLoaded(event.newAdInfo)
            is LifecycleEvent.LoadFailed -> listener.onAdLoadFailed(event.adInfo, event.error)

            is LifecycleEvent.Impression -> listener.onAdShown(event.adInfo)
            is LifecycleEvent.RevenuePaid -> listener.onAdRevenuePaid(event.adInfo)
            is LifecycleEvent.Clicked -> listener.onAdClicked(event.adInfo)
            is LifecycleEvent.Expired -> listener.onAdExpired(event.adInfo)

            is LifecycleEvent.ShowFailed -> listener.onAdShowFailed(event.adInfo, event.error)

            is LifecycleEvent.Closed -> fullscreenAdListener?.onAdClosed(event.adInfo)

            is LifecycleEvent.Rewarded -> rewardedListener?.onAdRewarded(event.adInfo, event.reward)
        }
    }
}
