/*
 * Hands ad loader results to a banner controller, running each step on the controller's coroutine
 * scope so the callback itself returns at once. Load and failure go to their action classes. A
 * replacement installs the new ad as the current attempt, rebinds its event flow to a fresh
 * dispatcher and notifies the lazy loader.
 */
package io.bidmachine.plus.mediation

import io.bidmachine.plus.mediation.adapter.AdapterEventFlow

import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

internal class AdLoaderCallbacks(
    private val controller: BannerAdController
) : AdLoaderListener {
    override fun onLoaded(g: AdapterAdapter) {
        controller.coroutineScope.scope.launch { MarkLoadedAction(controller, g).invoke() }
    }

    override fun onReplaced(g: AdapterAdapter, g1: AdapterAdapter) {
        controller.coroutineScope.scope.launch {
            with(controller) {
                if (state.value == BannerState.Destroyed) return@launch
                winNotified.set(false)
                attempt = g
                // Cancelling the old job first stops events from the replaced ad from reaching the
                // new dispatcher.
                job?.cancel()
                val dispatcher = AdEventDispatcher(context, g, IsPresentedFunction(this))
                currentAd.set(dispatcher)
                job =
                    (g.ad as AdapterEventFlow).adEvent
                        .onEach { AdapterEventHandler(this, dispatcher, g).invoke(it) }
                        .launchIn(coroutineScope.scope)
                lazyLoader.value.onReplaced(g.filledAd, g1.filledAd)
            }
        }
    }

    override fun onFailed(c: AdapterRef) {
        controller.coroutineScope.scope.launch { MarkLoadFailedAction(controller, c).invoke() }
    }
}
