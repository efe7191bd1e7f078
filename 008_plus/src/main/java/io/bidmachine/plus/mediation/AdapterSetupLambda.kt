/*
 * Wraps one adapter and its request so that invoking this object later suspends on
 * owner.setUpAdapter with them.
 */
package io.bidmachine.plus.mediation

import io.bidmachine.plus.mediation.adapter.Adapter

internal class AdapterSetupLambda(
    private val owner: AdapterOwner,
    private val adapter: Adapter,
    private val request: AdapterRequest,
) {
    suspend operator fun invoke() {
        owner.setUpAdapter(adapter, request)
    }
}
