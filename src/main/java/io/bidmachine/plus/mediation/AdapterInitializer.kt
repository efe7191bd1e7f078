/*
 * Initializes a single adapter if it is Initializable: it looks up the adapter's config by demand
 * id, parses its custom params into typed parameters, calls init, and logs the elapsed wall-clock
 * time. Adapters that are not Initializable are skipped without a log, and a missing config throws
 * IllegalArgumentException.
 */
package io.bidmachine.plus.mediation

import android.content.Context

import io.bidmachine.plus.internal.log.TagLogger
import io.bidmachine.plus.mediation.adapter.Adapter
import io.bidmachine.plus.mediation.adapter.AdapterParameters
import io.bidmachine.plus.mediation.adapter.Initializable

internal class AdapterInitializer(
    val logger: TagLogger,
) {

    suspend fun initAdapter(adapter: Adapter, context: Context, config: InitConfig) {
        if (adapter !is Initializable<*>) {
            return
        }

        val adapterConfig = requireNotNull(config.adapters[adapter.demandId.demandId]) {
            "No config found for Adapter($adapter). Adapter not initialized."
        }

        val initMs = System.currentTimeMillis()
        // The cast lets the parameters parsed by this adapter be passed back into its own init.
        @Suppress("UNCHECKED_CAST")
        val initializable = adapter as Initializable<AdapterParameters>
        initializable.init(initializable.parseConfigParam(adapterConfig.customParamsJson))
        val durationMs = System.currentTimeMillis() - initMs

        logger.d {
            "Adapter ${adapter.demandId.demandId} v${adapter.adapterInfo.adapterVersion} initialized in $durationMs ms."
        }

    }
}
