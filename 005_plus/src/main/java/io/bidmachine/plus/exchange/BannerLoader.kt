/*
 * Runs each banner load as a coroutine in the shared scope. The holder is first marked Loading.
 * Any earlier load job is cancelled, so only the latest request keeps collecting. A new
 * AdLoadCollector then gathers events through the dispatcher. destroy cancels the current job and
 * forgets it.
 */
package io.bidmachine.plus.exchange

import io.bidmachine.plus.AdState
import io.bidmachine.plus.internal.ads.AdLoader
import io.bidmachine.plus.internal.ads.lifecycle.LifecycleEventDispatcher
import io.bidmachine.plus.internal.coroutines.CoroutineScoped
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

internal class BannerLoader(
    private val scope: CoroutineScoped,
    private val adHolder: BaseAdObject,
    private val dispatcher: LifecycleEventDispatcher,
) : AdLoader {

    private var loadJob: Job? = null

    override fun load(payload: String, customParams: Map<String, String>) {
        adHolder.stateController.set(AdState.Loading)
        loadJob?.cancel()
        loadJob = scope.scope.launch {
            AdLoadCollector(adHolder, payload, customParams)
                .collectOver(dispatcher)
        }
    }

    fun destroy() {
        loadJob?.cancel()
        loadJob = null
    }
}
