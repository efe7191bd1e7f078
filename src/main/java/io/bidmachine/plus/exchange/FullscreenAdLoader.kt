/*
 * Runs the load of a fullscreen ad in the delegated coroutine scope. Each load call cancels the
 * earlier load job, then launches a coroutine that collects the presenter's ad events through a
 * LifecycleEventCollector bound to this loader. destroy releases the presenter in its own
 * coroutine and cancels the running load.
 */
package io.bidmachine.plus.exchange

import android.app.Activity
import io.bidmachine.plus.internal.ads.AdLoader
import io.bidmachine.plus.internal.ads.lifecycle.LifecycleEvent
import io.bidmachine.plus.internal.ads.lifecycle.LifecycleEventDispatcher
import io.bidmachine.plus.internal.coroutines.CoroutineScoped
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch

internal class FullscreenAdLoader(
    scoped: CoroutineScoped,
    val presenter: BaseAd<*, *>,
    val eventDispatcher: LifecycleEventDispatcher<*>
) : AdLoader, CoroutineScoped by scoped {

    /**
     * Job of the current load; it is null before the first load and after destroy.
     */
    private var loadJob: Job? = null

    override fun load(activity: Activity, bid: String?) {
        // Cancelling first means two quick load calls never leave two collections running side by
        // side.
        loadJob?.cancel()
        loadJob = scope.launch {
            // Only the first load outcome of each load reaches the collector.
            flow(CollectFlowLambda(presenter.observeAd(activity, bid) as Flow<LifecycleEvent>))
                .collect(LifecycleEventCollector(this@FullscreenAdLoader))
        }
    }

    override fun destroy() {
        // This is a separate launch, so cancelling loadJob on the next line does not stop the
        // presenter from being destroyed.
        scope.launch { presenter.destroy() }
        loadJob?.cancel()
        loadJob = null
    }
}
