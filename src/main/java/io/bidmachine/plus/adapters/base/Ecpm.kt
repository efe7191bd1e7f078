/*
 * Declares a shared eCPM constant of 0.0, marked as internal API.
 */
package io.bidmachine.plus.adapters.base

import io.bidmachine.plus.internal.annotation.InternalBidMachineApi

@InternalBidMachineApi
const val UNKNOWN_ECPM = 0.0
