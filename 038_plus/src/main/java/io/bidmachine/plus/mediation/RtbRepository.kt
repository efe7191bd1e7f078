package io.bidmachine.plus.mediation

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

internal class RtbRepository(
    val httpClient: NavigationProvider,
    val cache: SystemHandlerHolder,
    val configProvider: LoadedConfiguration,
    val sessionHolder: IdentityAdapter,
    val dispatcher: CoroutineDispatcher,
) {

    /**
     * Runs on the repository dispatcher, and any exception is returned as a failed Result.
     */
    internal suspend fun processAll(requests: List<AdRequest>): Result<Unit> = withContext(dispatcher) {
        runCatching {
            InitController(this@RtbRepository)(requests)
        }
    }

    suspend fun executeRequest(adType: AdFormat, placementId: String, adRequest: AdRequest): Result<MediationResponse> =
        withContext(dispatcher) {
            runCatching { MediationCoordinator(this@RtbRepository, adType)(placementId, adRequest) }
        }

    /**
     * Not wrapped in runCatching; errors are captured by RtbAuctionLambda's own Result.
     */
    suspend fun sendRtbRequest(placement: AdFormat, request: RtbRequest): Result<RtbResponse> = withContext(dispatcher) {
        RtbAuctionLambda(request, this@RtbRepository, placement).invoke()
    }
}
