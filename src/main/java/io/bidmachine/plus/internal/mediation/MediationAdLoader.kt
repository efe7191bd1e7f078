package io.bidmachine.plus.internal.mediation

import android.app.Activity
import io.bidmachine.plus.AdState
import io.bidmachine.plus.internal.ads.AdLoader
import io.bidmachine.plus.internal.ads.StateController
import io.bidmachine.plus.internal.ads.lifecycle.LifecycleEvent
import io.bidmachine.plus.internal.ads.lifecycle.LifecycleEventDispatcher
import io.bidmachine.plus.internal.coroutines.CoroutineScoped
import io.bidmachine.plus.internal.coroutines.DefaultCoroutineScoped
import io.bidmachine.plus.internal.log.TagLogger
import io.bidmachine.plus.mediation.AuctionController
import io.bidmachine.plus.mediation.MediationDependencies
import io.bidmachine.plus.mediation.MediationDestroyable
import io.bidmachine.plus.mediation.ads.AdType
import io.bidmachine.plus.mediation.auction.AuctionRequest
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

// Loads mediated ads through the auction loader and reports the results as
// lifecycle events to the state controller and the event dispatcher.
// It owns the loadJob / eventJob Jobs and cancels them on destroy.
internal class MediationAdLoader(
    internal val scoped: DefaultCoroutineScoped,
    private val logger: TagLogger,
    internal val placementId: String,
    internal val adType: AdType,
    internal val adapter: MediationDestroyable,
    internal val adapterRunner: MediationDependencies,
    internal val stateController: AdStateController,
    internal val eventDispatcher: LifecycleEventDispatcher<*>,
    // Builds a fresh AuctionRequest per load() call.
    private val auctionRequestFactory: (Activity) -> AuctionRequest,
) : AdLoader, CoroutineScoped by scoped {

    /**
     * Cancelled by each new load(), so only the latest request keeps running.
     */
    private var loadJob: Job? = null
    /**
     * Written by AdapterCallbacks when it subscribes to a filled ad and cleared on Closed or
     * destroy.
     */
    internal var eventJob: Job? = null

    /**
     * The listener reference is overwritten, so the most recently built loader for this auction
     * loader receives its results.
     */
    init {
        // Registers the callbacks that receive the auction loader's results.
        (adapter as AuctionController).listener.set(AdapterCallbacks(this))
    }

    suspend fun dispatchEvent(event: LifecycleEvent) {
        // Once the intent is Destroyed, events neither change state nor reach listeners.
        if ((stateController as StateController).intent.value == AdState.Destroyed) {
            return
        }

        (stateController as StateController).set(event)
        // The state controller is updated first, so listeners that read state see this event
        // already applied.
        eventDispatcher.dispatch(event)
    }

    /**
     * Loading is set synchronously, before the coroutine starts, so the state changes even if the
     * load is cancelled soon after.
     */
    override fun load(activity: Activity, adUnitId: String?) {
        (stateController as StateController).set(AdState.Loading)

        loadJob?.cancel()
        loadJob = scoped.scope.launch {
            logger.d { "Load" }

            // The request is built inside the coroutine, so a cancelled load never calls the
            // factory.
            val loadRequest = auctionRequestFactory(activity)
            (adapter as AuctionController).load(loadRequest)
        }
    }

    /**
     * Only the jobs are cancelled. The scope itself and the listener registered in init stay in
     * place.
     */
    override fun destroy() {
        loadJob?.cancel()
        loadJob = null

        eventJob?.cancel()
        eventJob = null
    }
}
