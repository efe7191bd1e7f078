/*
 * Loads an ad object from a bid payload, optionally with a price floor.
 */
package io.bidmachine.plus.internal.ads

import io.bidmachine.plus.internal.annotation.InternalBidMachineApi

@InternalBidMachineApi
interface AdObjectLoader : AdLoader {

    fun load(bidPayload: String, pricefloor: Double)

    fun load(bidPayload: String) {
        // An omitted floor is passed on as 0.0.
        load(bidPayload, 0.0)
    }
}
