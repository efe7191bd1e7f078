/*
 * Runs ad loads in a coroutine scope that it borrows from scopeProvider by delegation. load marks
 * the presenter Loading, cancels any running load and collects the presenter's event flow through
 * a collector that gets this loader. destroy tears down the presenter on the main dispatcher and
 * drops the load job. Events reach listenable through lifecycleDispatcher.
 */
package io.bidmachine.plus.mediation

import android.content.Context
import io.bidmachine.plus.AdState
import io.bidmachine.plus.internal.ads.AdListenable
import io.bidmachine.plus.internal.ads.AdLoader
import io.bidmachine.plus.internal.ads.lifecycle.LifecycleEventDispatcher
import io.bidmachine.plus.internal.coroutines.CoroutineScoped
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

internal class ScopedAdLoader(
    val scopeProvider: CoroutineScoped,
    val stateController: AdPresenterBase,
    listenable: AdListenable
) : AdLoader, CoroutineScoped by scopeProvider {

    val lifecycleDispatcher = LifecycleEventDispatcher(listenable)
    /**
     * The current load. It is null before the first load and after destroy.
     */
    private var job: Job? = null

    override fun load(context: Context, adUnitId: String) {
        stateController.stateController.set(AdState.Loading)

        // Only one load may run at a time
        job?.cancel()

        // The launched coroutine lives until the flow completes or the job is cancelled by the
        // next load or by destroy.
        job = scope.launch {
            stateController.createFlow(context, adUnitId)
                .collect(LifecycleEventCollector(this@ScopedAdLoader))
        }
    }

    override fun destroy() {
        // Main.immediate runs the teardown at once when the call is already on the main thread,
        // and otherwise posts it there.
        scope.launch(Dispatchers.Main.immediate) {
            stateController.destroy()
        }
        job?.cancel()
        job = null
    }
}
