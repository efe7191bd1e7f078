/*
 * Turns listener callbacks into coroutines on the banner's scope. A single fill runs the
 * adapter-loaded step, a fill pair runs the event subscription, and an error runs the load-failed
 * step.
 */
package io.bidmachine.plus.mediation

import kotlinx.coroutines.launch

internal class CoroutineActionDispatcher(private val controller: BannerAdView) : EventListener {

    override fun onEvent(result: FillResult) {
        // The callback returns at once, and the work runs later inside the scope.
        controller.scope.launch {
            AdapterLoadedLambda(owner = controller, adapter = result).invoke()
        }
    }

    override fun onEventPair(primary: FillResult, secondary: FillResult) {
        controller.scope.launch {
            AdEventSubscription(
                controller = controller,
                adapter = primary,
                secondary = secondary,
            ).run()
        }
    }

    override fun onResult(exception: MediationException) {
        controller.scope.launch {
            LoadFailedLambda(owner = controller, error = exception).invoke()
        }
    }
}
