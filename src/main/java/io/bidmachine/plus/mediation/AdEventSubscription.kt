/*
 * Makes a filled adapter the banner's winner, routes that adapter's ad events to a handler, and
 * then reports that the secondary fill was replaced.
 */
package io.bidmachine.plus.mediation

import io.bidmachine.plus.mediation.adapter.AdapterEventFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

internal class AdEventSubscription(
        private val controller: BannerAdView,
        private val adapter: FillResult,
        private val secondary: FillResult,
) {

        suspend fun run() {
            controller.applyWinner(adapter)

            // Cancelling the previous job stops the old winner's events from being handled.
            controller.job?.cancel()
            // The adapter's ad must implement AdapterEventFlow, otherwise this cast throws.
            controller.job = (adapter.ad as AdapterEventFlow).adEvent
                .onEach { event -> AdEventHandler(controller, adapter).handle(event) }
                .launchIn(controller.scope)

            controller.listener
                .onAdReplaced(secondary.filledAd, adapter.filledAd)
        }
    }
