/*
 * Pairs an ad unit id with a max value and is annotated as internal API.
 */
package io.bidmachine.plus.mediation.adapter

import io.bidmachine.plus.internal.annotation.InternalBidMachineApi

@InternalBidMachineApi
public data class InstanceLimit(
    val adUnitId: String,
    val max: Int,
)
