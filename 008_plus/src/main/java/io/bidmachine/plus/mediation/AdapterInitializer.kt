/*
 * Initializes one adapter from the config for its demand id and logs, at debug level, how long
 * initialization took in milliseconds.
 */
package io.bidmachine.plus.mediation

import io.bidmachine.plus.internal.log.TagLogger
import io.bidmachine.plus.mediation.adapter.Adapter
import io.bidmachine.plus.mediation.adapter.Initializable

class AdapterInitializer(private val logger: TagLogger) {
    suspend fun initializeAdapter(adapter: Adapter, configs: AdapterConfigs) {
        // Adapters that are not Initializable return here, before the config lookup, so they need
        // no config entry.
        val initializable = adapter as? Initializable ?: return

        val config = configs.byDemandId[adapter.demandId.demandId]

        // A missing config throws IllegalArgumentException with this message, and init is never
        // called.
        requireNotNull(config) {
            "No config found for Adapter($adapter). Adapter not initialized."
        }

        // The measured time covers collectParams as well as the suspending init call.
        val initStartTime = System.currentTimeMillis()
        initializable.init(initializable.collectParams(config.customParamsJson))
        val initElapsedTime = System.currentTimeMillis() - initStartTime
        logger.d {
            buildString {
                append("adapter: event=initialized")
                append(" demandId=").append(adapter.demandId.demandId)
                append(" adapterVersion=").append(adapter.adapterInfo.adapterVersion)
                append(" elapsedMs=").append(initElapsedTime)
            }
        }
    }
}
