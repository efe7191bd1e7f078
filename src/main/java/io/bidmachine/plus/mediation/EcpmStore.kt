package io.bidmachine.plus.mediation

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext

/**
 * The last impression eCPM stored under [key], or null when none was stored.
 */
internal fun MediationDependencies.storedPrice(key: String): Double? =
    LastEcpmLoader(CoroutineScope(dispatcher), this, key).load()

/**
 * Stores the eCPM of a paid impression under [key]; an unknown or non-positive eCPM is skipped.
 */
internal suspend fun MediationDependencies.saveEcpm(key: String, ecpm: Double?) {
    // Null, zero and negative prices return early, so this never writes a non-positive price.
    if (ecpm == null || ecpm <= 0.0) return
    // Storage work runs on the dependencies' dispatcher, and the caller resumes on its own context
    // afterwards.
    withContext(dispatcher) { SaveEcpmCoroutine(storage, key, ecpm).run() }
}
