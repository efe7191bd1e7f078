/*
 * Builds a flow from the loader's ad holder for this bid payload and params, wraps it with
 * AdLoadFlowBuilder, and suspends while AdLoadFlowCollector, bound to the same loader, collects
 * it.
 */
package io.bidmachine.plus.exchange

import kotlinx.coroutines.flow.flow

class AdLoadCollector(
    private val loader: BannerLoader,
    private val bidPayload: String,
    private val params: Map<String, Any?>
) {

    suspend fun collect() {
        val adFlow = loader.adHolder.loadFlow(bidPayload, params)
        flow(AdLoadFlowBuilder(adFlow))
            .collect(AdLoadFlowCollector(loader))
    }

}
