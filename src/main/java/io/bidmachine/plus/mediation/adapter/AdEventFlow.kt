/*
 * Pairs a SharedFlow of AdEvent values for collectors with an emitEvent entry point for producers.
 */
package io.bidmachine.plus.mediation.adapter

import kotlinx.coroutines.flow.SharedFlow

internal interface AdEventFlow {

    val adEvent: SharedFlow<AdEvent>

    fun emitEvent(event: AdEvent)
}
