/*
 * Wraps one repository ad load with all its arguments fixed at construction, so invoke can be run
 * later as a suspending call.
 */
package io.bidmachine.plus.mediation

import kotlin.jvm.internal.Ref

class AdLoadLambda(
    private val repository: AdRepository,
    private val session: AdSession,
    private val placementConfig: PlacementConfig,
    private val key: String,
    private val maxAttempts: Int,
    private val loadOptions: LoadOptions,
    private val listener: LoadListener,
    private val resultRef: Ref.ObjectRef<MediationResult>
) {
    suspend fun invoke(): MediationResult {
        val result = repository.loadAd(
            session = session, placementConfig = placementConfig, key = key,
            maxAttempts = maxAttempts, loadOptions = loadOptions, listener = listener
        )
        // Stored before returning so whoever shares resultRef sees the same result.
        resultRef.element = result
        return result
    }
}
