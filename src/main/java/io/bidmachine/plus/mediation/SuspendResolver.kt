package io.bidmachine.plus.mediation

/**
 * Resolves a round's units to the fill it takes; null when none fills.
 */
internal interface SuspendResolver {

    suspend fun resolve(units: List<MediationUnit>): FillResult?
}
