package io.bidmachine.plus.internal.annotation

/**
 * Marks the SDK's internal API, which apps are not meant to call.
 */
@Retention(AnnotationRetention.BINARY)
annotation class InternalBidMachineApi
