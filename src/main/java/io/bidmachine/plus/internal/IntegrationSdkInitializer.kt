package io.bidmachine.plus.internal

import io.bidmachine.plus.AdExtras
import io.bidmachine.plus.InitializationConfig

interface IntegrationSdkInitializer {
    /**
     * The value of a success is the integration's own (a status or nothing); only success or
     * failure is read.
     */
    suspend fun initialize(config: InitializationConfig): Result<Any?>
}

/**
 * Records the mediator named in the config in the extras, or removes it when none is named.
 */
fun AdExtras.setMediator(mediator: String?) {
    // Passing null removes the key, following the AdExtras rule.
    addExtra("mediator", mediator)
}
