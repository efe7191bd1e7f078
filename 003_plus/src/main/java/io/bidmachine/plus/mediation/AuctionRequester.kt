/*
 * Runs auction operations and returns each outcome as a Result. fetchAndParseJson posts a JSON
 * payload through the api and turns the response into T with the caller's factory, on the caller's
 * own context. Every other method switches to the injected dispatcher with withContext and then
 * calls a matching helper with the same arguments.
 */
package io.bidmachine.plus.mediation

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import org.json.JSONObject

class AuctionRequester(
    val api: AuctionApi,
    val store: AuctionStore,
    val parser: AuctionParser,
    val tracker: AuctionTracker,
    val dispatcher: CoroutineDispatcher
) {
    suspend fun <T> fetchAndParseJson(
        endpoint: String,
        payload: JSONObject,
        factory: (JSONObject) -> T
    ): Result<T> {
        // mapCatching runs only when postJson succeeded; an exception thrown while parsing the
        // JSON or inside factory becomes a failed Result instead of propagating.
        return this.api.postJson(endpoint, payload).mapCatching { factory(JSONObject(it)) }
    }

    suspend fun <T> collectOnDispatcher(conditions: List<AuctionCondition>): Result<T> {
        // withContext suspends the caller until the block finishes on dispatcher, then resumes on
        // the caller's context.
        return withContext(this.dispatcher) { collectAll<T>(conditions) }
    }

    suspend fun <T> processWithContext(requestContext: RequestContext, group: RoundResult): Result<T> {
        return withContext(this.dispatcher) { processBid<T>(group, requestContext) }
    }

    suspend fun <T> requestWithContext(requestContext: RequestContext, placement: String, format: AdFormat): Result<T> {
        return withContext(this.dispatcher) { requestAd<T>(placement, requestContext, format) }
    }

    suspend fun <T> dispatchWithContext(format: CollectorTask): Result<T> {
        return withContext(this.dispatcher) { dispatchEvents<T>(format) }
    }

    suspend fun <T> loadWithContext(bid: String, callback: AuctionResponse): Result<T> {
        return withContext(this.dispatcher) { loadAdUnit<T>(bid, callback) }
    }
}
