/*
 * Initializes an adapter with the config found under its demand id, skipping adapters that are not
 * Initializable, and logs the elapsed time at debug level.
 */
package io.bidmachine.plus.mediation

import io.bidmachine.plus.internal.log.TagLogger
import io.bidmachine.plus.mediation.adapter.Adapter
import io.bidmachine.plus.mediation.adapter.Initializable

class AdapterInitializer(private val logger: TagLogger) {

    suspend fun initialize(adapter: Adapter, configs: InitConfigs) {
        if (adapter !is Initializable) {
            return
        }
        // Throws IllegalArgumentException if there is no config for this demand id, so init never
        // runs without one.
        val config = requireNotNull(configs.configsByDemandId[adapter.demandId.demandId]) {
            "No config found for Adapter($adapter). Adapter not initialized."
        }
        // The timed span covers both parseConfigParam and init; for example, 1000 to 1040 logs
        // elapsedMs=40.
        val start = System.currentTimeMillis()
        adapter.init(adapter.parseConfigParam(config.configParam))
        val durationMs = System.currentTimeMillis() - start
        logger.d { initializedMessage(adapter, durationMs) }
    }

    companion object {
        fun initializedMessage(adapter: Adapter, durationMs: Long): String {
            return "adapter: event=initialized demandId=${adapter.demandId.demandId} " +
                "adapterVersion=${adapter.adapterInfo.adapterVersion} elapsedMs=$durationMs"
        }
    }
}
