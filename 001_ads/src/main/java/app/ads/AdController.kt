/*
 * Gates load and show requests on an ad by SDK initialization and the current AdState, and reports
 * each refusal to the listener through a launched coroutine. validateLoad and validateShow each
 * build at most one failure event, launch its dispatch on the shared scope, and return true only
 * when no event was built. The caller gets a yes or no answer at once, and the listener hears
 * about the failure from the coroutine. The DefaultAdListenable that setListener writes to is the
 * same instance handed to the LifecycleEventDispatcher.
 */
package app.ads

import io.bidmachine.plus.AdListener
import io.bidmachine.plus.AdState
import io.bidmachine.plus.BidMachineError
import io.bidmachine.plus.internal.ads.AdListenable
import io.bidmachine.plus.internal.ads.DefaultAdListenable
import io.bidmachine.plus.internal.ads.lifecycle.LifecycleEvent
import io.bidmachine.plus.internal.ads.lifecycle.LifecycleEventDispatcher
import io.bidmachine.plus.internal.coroutines.CoroutineScoped
import io.bidmachine.plus.internal.coroutines.DefaultCoroutineScoped
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.launch

/**
 * CoroutineScoped is delegated to the passed DefaultCoroutineScoped, and that object's scope also
 * launches every failure dispatch, so a scope cancelled before the coroutine starts means the
 * listener never gets the failure.
 */
internal class AdController(
    val coroutineScoped: DefaultCoroutineScoped,
    dispatcher: CoroutineDispatcher
) : AdListenable,
    CoroutineScoped by coroutineScoped {

    private val adListenable = DefaultAdListenable()
    /**
     * The dispatcher constructor parameter is used only here, and dispatch delivers events through
     * adListenable, the holder setListener writes to.
     */
    private val lifecycleDispatcher = LifecycleEventDispatcher(adListenable, dispatcher)

    /**
     * Checks run in a fixed order: an uninitialized SDK fails first whatever the state, then each
     * state other than Idle or Expired fails with its own error. Example: isSdkInitialized=true
     * with Expired builds no event, launches nothing and returns true, so an expired ad may be
     * loaded again.
     */
    fun validateLoad(isSdkInitialized: Boolean, adState: AdState): Boolean {
        val loadFailedLifecycleEvent = when {
            !isSdkInitialized -> LifecycleEvent.LoadFailed(
                null,
                error = BidMachineError(
                    code = 108,
                    message = "sdk is not initialized"
                )
            )
            adState != AdState.Idle && adState != AdState.Expired -> {
                when (adState) {
                    AdState.Loading -> LifecycleEvent.LoadFailed(
                        null,
                        error = BidMachineError(code = 105)
                    )
                    // Consumed, Loaded and Showing share code 108 with the uninitialized-SDK case,
                    // so only the message tells them apart.
                    AdState.Consumed -> LifecycleEvent.LoadFailed(
                        null,
                        error = BidMachineError(
                            code = 108,
                            message = "ad was already presented"
                        )
                    )
                    AdState.Loaded -> LifecycleEvent.LoadFailed(
                        null,
                        error = BidMachineError(
                            code = 108,
                            message = "ad is already loaded"
                        )
                    )
                    AdState.Destroyed -> LifecycleEvent.LoadFailed(
                        null,
                        error = BidMachineError(code = 106)
                    )
                    AdState.Showing -> LifecycleEvent.LoadFailed(
                        null,
                        error = BidMachineError(
                            code = 108,
                            message = "ad is currently presenting"
                        )
                    )
                    else -> throw NoWhenBranchMatchedException()
                }
            }
            else -> null
        }
        // The dispatch is launched, not called, so the boolean is returned without waiting for it;
        // whether the listener runs before or after the return depends on the scope's dispatcher.
        loadFailedLifecycleEvent?.let {
            coroutineScoped.scope.launch { lifecycleDispatcher.dispatch(it) }
        }
        return loadFailedLifecycleEvent == null
    }

    /**
     * Only Loaded passes. Example: initialized with Expired builds ShowFailed with code 107,
     * launches it and returns false, while uninitialized with Loaded still fails with 108 "sdk is
     * not initialized" because that check comes first.
     */
    fun validateShow(isSdkInitialized: Boolean, adState: AdState): Boolean {
        val showFailedLifecycleEvent = when {
            !isSdkInitialized -> LifecycleEvent.ShowFailed(
                null,
                error = BidMachineError(
                    code = 108,
                    message = "sdk is not initialized"
                )
            )
            adState != AdState.Loaded -> {
                when (adState) {
                    // Idle and Loading share code 104; unlike validateLoad, Expired fails here.
                    AdState.Idle, AdState.Loading -> LifecycleEvent.ShowFailed(
                        null,
                        error = BidMachineError(code = 104)
                    )
                    AdState.Consumed -> LifecycleEvent.ShowFailed(
                        null,
                        error = BidMachineError(
                            code = 108,
                            message = "ad was already presented"
                        )
                    )
                    AdState.Destroyed -> LifecycleEvent.ShowFailed(
                        null,
                        error = BidMachineError(code = 106)
                    )
                    AdState.Expired -> LifecycleEvent.ShowFailed(
                        null,
                        error = BidMachineError(code = 107)
                    )
                    AdState.Showing -> LifecycleEvent.ShowFailed(
                        null,
                        error = BidMachineError(
                            code = 108,
                            message = "ad is already presenting"
                        )
                    )
                    else -> throw NoWhenBranchMatchedException()
                }
            }
            else -> null
        }
        showFailedLifecycleEvent?.let {
            coroutineScoped.scope.launch { lifecycleDispatcher.dispatch(it) }
        }
        return showFailedLifecycleEvent == null
    }

    /**
     * Passing null clears the listener.
     */
    override fun setListener(listener: AdListener?) {
        this.adListenable.listener = listener
    }

    override fun getListener(): AdListener? {
        return adListenable.listener
    }

}
