/*
 * Loads every bid in parallel, keeps the filled ad with the highest eCPM and schedules each other
 * loaded ad for destruction.
 */
package io.bidmachine.plus.mediation

import kotlinx.coroutines.launch

internal class WinnerSelector(
    private val selector: (BidPayload) -> UnitOrigin,
    private val callback: MediationServices
) : BidProcessor {

    override suspend fun process(list: List<BidPayload>): AdapterAdapter? {
        val bidPayload = list
        val results = arrayOfNulls<AdapterAdapter>(bidPayload.size)
        var winner: AdapterAdapter? = null
        return try {
            // This returns only after all loads finish. If one throws, the rest are cancelled and
            // finally runs with winner still null, so every loaded ad is destroyed.
            kotlinx.coroutines.coroutineScope {
                bidPayload.forEachIndexed { i, bid ->
                    launch {
                        results[i] = selector(bid).loadAd()
                    }
                }
            }
            // For example, eCPMs 1.2 and 3.4 plus one empty slot make 3.4 the winner. An empty
            // list gives null.
            winner = results.filterNotNull().maxByOrNull { it.filledAd.ecpm }
            winner
        } finally {
            winnerSelector(results, winner)
        }
    }

    private fun winnerSelector(results: Array<AdapterAdapter?>, winner: AdapterAdapter?) {
        results.filterNotNull().filter { it !== winner }.forEach { callback.scheduleDestroy(it) }
    }

}
