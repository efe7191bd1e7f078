/*
 * Tries mediation units in order and returns the first fill that a ShowableAdFilter accepts, or
 * null if none does; units whose loader yields null are skipped.
 */
package io.bidmachine.plus.mediation

import kotlinx.coroutines.async

internal class AsyncListProcessor(
    private val transform: (item: MediationUnit) -> UnitAdLoader,
    private val scope: FillManager,
) : SuspendResolver {

    override suspend fun resolve(request: List<MediationUnit>): FillResult? {
        for (mediationUnit in request) {
            val networkConfig = transform(mediationUnit)
            val adValue = networkConfig.run() ?: continue
            val manager = scope
            var hasShowable = false
            try {
                val checkDeferred = manager.scope.async {
                    ShowableAdFilter(listOf(adValue), manager).filter()
                }
                hasShowable = checkDeferred.await().isNotEmpty()
            } finally {
                // In finally so a fill is cancelled even if the check throws or is cancelled.
                if (!hasShowable) {
                    manager.cancelFill(adValue)
                }
            }
            if (hasShowable) {
                return adValue
            }
        }
        return null
    }
}
