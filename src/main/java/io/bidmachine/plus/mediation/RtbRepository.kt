/*
 * Entry point for mediation network calls. It holds the HTTP client, request info, config binding,
 * session holder and dispatcher that the coroutines it starts read back from it. Each method moves
 * its work onto the dispatcher.
 */
package io.bidmachine.plus.mediation

import io.bidmachine.plus.mediation.adapter.Adapter
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

internal class RtbRepository(
    val httpClient: JsonPostClient,
    val cache: RequestInfoBuilder,
    val configProvider: ResponseBinding,
    val sessionHolder: ReferenceHolder,
    val dispatcher: CoroutineDispatcher,
) {

    /**
     * getOrThrow rethrows a failed inner Result, so runCatching records it again as this method's
     * failure.
     */
    internal suspend fun processAll(requests: List<Adapter>): Result<InitConfig> = withContext(dispatcher) {
        runCatching {
            MediationInitCoroutine(this@RtbRepository, requests).run().getOrThrow()
        }
    }

    suspend fun executeRequest(adType: AdFormat, placementId: String, formatOptions: AdFormatOptions?): Result<GetResponse> =
        withContext(dispatcher) {
            runCatching { MediationRequestCoroutine(this@RtbRepository, placementId, formatOptions, adType).run().getOrThrow() }
        }

    /**
     * No runCatching here; RtbAuctionLambda returns the Result itself.
     */
    suspend fun sendRtbRequest(format: AdFormat, request: RtbRequest): Result<RtbResponse> = withContext(dispatcher) {
        RtbAuctionLambda(request, this@RtbRepository, format).invoke()
    }
}
