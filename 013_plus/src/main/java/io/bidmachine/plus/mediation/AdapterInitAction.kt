/*
 * Wraps one suspending call that registers a single adapter with its request config on the
 * mediator.
 */
package io.bidmachine.plus.mediation

import io.bidmachine.plus.mediation.adapter.Adapter

internal class AdapterInitAction(
    private val runner: AdapterMediator,
    private val adapter: Adapter,
    private val config: AuctionRequest2,
) {
    suspend fun run() {
        runner.registerAdapter(adapter, config)
    }
}
