package io.bidmachine.plus.mediation

import io.bidmachine.plus.mediation.adapter.AdapterEventFlow

/**
 * subscribes to a [FillResult]'s event stream, filters for expiration
 */
internal class ExpiredEventSubscription(
    private val adapter: FillResult,
    private val handler: AdmissionController,
) {

    /**
     * This casts the ad to AdapterEventFlow and throws ClassCastException if it is not one;
     * collection suspends for as long as the stream runs, and each expiry is passed to the
     * handler.
     */
    suspend fun subscribe() {
        (adapter.ad as AdapterEventFlow).adEvent
            .collect(ExpiredEventFilter(ExpiredEventCollector(handler, adapter)))
    }
}
