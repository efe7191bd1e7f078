/*
 * Gates load and show requests against a destroyed flag, SDK initialization and the current
 * AdState. Each check returns its answer at once. A refusal is also reported to the listener
 * later, as a LoadFailed or ShowFailed event launched on the given dispatcher. The listener lives
 * in one DefaultAdListenable that the event dispatcher also holds, so whoever is registered at
 * dispatch time receives the event.
 */
package lifecycle

import io.bidmachine.plus.AdListener
import io.bidmachine.plus.AdState
import io.bidmachine.plus.BidMachineError
import io.bidmachine.plus.internal.ads.AdListenable
import io.bidmachine.plus.internal.ads.DefaultAdListenable
import io.bidmachine.plus.internal.ads.lifecycle.LifecycleEvent
import io.bidmachine.plus.internal.ads.lifecycle.LifecycleEventDispatcher
import io.bidmachine.plus.internal.coroutines.CoroutineScoped
import io.bidmachine.plus.internal.log.TagLogger
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.launch

class LifecycleGuard(
    logger: TagLogger,
    scoped: CoroutineScoped,
    private val dispatcher: CoroutineDispatcher,
) : AdListenable<AdListener> {

    /**
     * The same holder is passed to the event dispatcher below; replacing it would cut listeners
     * off from failure events.
     */
    val listenerHolder = DefaultAdListenable()
    private val scope = scoped.scope
    private val eventDispatcher = LifecycleEventDispatcher(logger, dispatcher, listenerHolder)
    /**
     * Only read in this class; its value is compared between check time and dispatch time.
     */
    val isDestroyed = AtomicBoolean(false)

    override var listener: AdListener?
        get() = listenerHolder.listener
        set(value) {
            listenerHolder.listener = value
        }

    /**
     * Checks run in order: the destroyed flag wins, then SDK readiness, then ad state; only Idle
     * or Expired lets a load through.
     */
    fun canLoad(sdkInitialized: Boolean, state: AdState): Boolean {
        // Readiness is checked before state, so sdkInitialized false with state Loaded yields the
        // "sdk is not initialized" error rather than "ad is already loaded".
        val error = when {
            isDestroyed.get() -> {
                BidMachineError(106)
            }
            sdkInitialized.not() -> {
                BidMachineError(108, "sdk is not initialized")
            }
            else -> when (state) {
                AdState.Idle, AdState.Expired -> {
                    null
                }
                AdState.Loading -> {
                    BidMachineError(105)
                }
                AdState.Loaded -> {
                    BidMachineError(108, "ad is already loaded")
                }
                AdState.Showing -> {
                    BidMachineError(108, "ad is currently presenting")
                }
                AdState.Consumed -> {
                    BidMachineError(108, "ad was already presented")
                }
                AdState.Destroyed -> {
                    BidMachineError(106)
                }
            }
        }
        // The event and flag snapshot are taken on the caller's thread. If the flag goes from
        // false to true before the coroutine runs, the LoadFailed is dropped.
        if (error != null) {
            val event = LifecycleEvent.LoadFailed(null, error)
            val wasDestroyed = isDestroyed.get()
            // Launching instead of dispatching inline means the listener is never called from
            // inside canLoad.
            scope.launch(dispatcher) {
                if (isDestroyed.get() != wasDestroyed) return@launch
                eventDispatcher.dispatch(event)
            }
            return false
        }
        return true
    }

    /**
     * Only Loaded passes. Expired, which canLoad accepts, is refused here with its own error, so
     * an expired ad must be reloaded before it can be shown.
     */
    fun canShow(sdkInitialized: Boolean, state: AdState): Boolean {
        val error = when {
            isDestroyed.get() -> {
                BidMachineError(106)
            }
            sdkInitialized.not() -> {
                BidMachineError(108, "sdk is not initialized")
            }
            else -> when (state) {
                AdState.Loaded -> {
                    null
                }
                AdState.Idle, AdState.Loading -> {
                    BidMachineError(104)
                }
                AdState.Showing -> {
                    BidMachineError(108, "ad is already presenting")
                }
                AdState.Consumed -> {
                    BidMachineError(108, "ad was already presented")
                }
                AdState.Destroyed -> {
                    BidMachineError(106)
                }
                AdState.Expired -> {
                    BidMachineError(107)
                }
            }
        }
        // Same deferred reporting as for loads: return false now, dispatch ShowFailed later only
        // if the destroyed flag is unchanged.
        if (error != null) {
            val event = LifecycleEvent.ShowFailed(null, error)
            val wasDestroyed = isDestroyed.get()
            scope.launch(dispatcher) {
                if (isDestroyed.get() != wasDestroyed) return@launch
                eventDispatcher.dispatch(event)
            }
            return false
        }
        return true
    }
}
