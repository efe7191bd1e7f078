/*
 * Turns each incoming string into a fresh consent lookup emitted downstream.
 */
package io.bidmachine.plus.regulations

import kotlinx.coroutines.flow.FlowCollector

public class ConsentFetchingCollector(
    private val downstream: FlowCollector<Boolean?>,
    private val provider: ConsentRepository,
) : FlowCollector<String?> {

    override suspend fun emit(value: String?) {
        // The received value is ignored; only its arrival matters.
        this.downstream.emit(provider.hasPurposeAndVendorConsent())
    }
}
