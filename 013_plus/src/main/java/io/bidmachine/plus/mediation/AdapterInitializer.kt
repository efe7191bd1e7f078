/*
 * Initializes one adapter for an auction request. Adapters that are not Initializable are skipped;
 * for the rest, the config is looked up by demand id, parsed by the adapter itself and passed to
 * init, and init's duration is logged at debug level.
 */
package io.bidmachine.plus.mediation

import io.bidmachine.plus.internal.log.TagLogger
import io.bidmachine.plus.mediation.adapter.Adapter
import io.bidmachine.plus.mediation.adapter.Initializable
import kotlin.system.measureTimeMillis

internal class AdapterInitializer(
    private val logger: TagLogger
) {

    suspend fun initialize(adapter: Adapter, request: AuctionRequest2) {
        if (adapter !is Initializable) return

        val demandId = adapter.demandId
        // A missing config throws to the caller rather than skipping the adapter.
        val config = request.demandConfigs[demandId.demandId] ?: throw IllegalArgumentException(
            "No config found for Adapter($adapter). Adapter not initialized."
        )

        val elapsedMs = measureTimeMillis {
            adapter.init(adapter.parseConfigParam(config.configParam))
        }
        logger.d { buildInitLog(adapter, elapsedMs) }
    }

    private fun buildInitLog(adapter: Adapter, elapsedMs: Long): String =
        "adapter: event=initialized demandId=${adapter.demandId.demandId} " +
        "adapterVersion=${adapter.adapterInfo.adapterVersion} elapsedMs=$elapsedMs"
}
