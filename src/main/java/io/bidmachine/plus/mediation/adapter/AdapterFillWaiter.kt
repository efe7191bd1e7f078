/*
 * Turns an ad object's event stream into one load outcome by starting the load and waiting for the
 * first terminal event.
 */
package io.bidmachine.plus.mediation.adapter

import io.bidmachine.plus.BidMachineError
import io.bidmachine.plus.mediation.ads.FilledAd

import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.onSubscription

object AdapterFillWaiter {

    suspend fun awaitFill(adObject: AdapterAdObject, adParams: AdAuctionParams): Result<FilledAd?> {
        with(adObject) {
            // Load starts in onSubscription, so the collector is already subscribed when the
            // adapter emits, and an immediate Fill is not missed.
            val result = adEvent
                .onSubscription { load(adParams) }
                .first {
                    it is AdapterEvent.Fill || it is AdapterEvent.NoFill ||
                        it is AdapterEvent.LoadFailed || it is AdapterEvent.Expired
                }
            // A load failure with BidMachineError code 103 does not fail the wait; it resolves to no ad
            if (result is AdapterEvent.LoadFailed && (result.cause as? BidMachineError)?.code != 103) {
                return Result.failure(result.cause)
            }
            // Fill yields its ad, while NoFill, Expired and a code 103 failure succeed with null.
            return Result.success((result as? AdapterEvent.Fill)?.ad)
        }
    }
}
