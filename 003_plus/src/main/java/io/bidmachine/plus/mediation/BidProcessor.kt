package io.bidmachine.plus.mediation

/**
 * Creates a runner for one [MediationUnit] through [BidTransformer] and loads it.
 */
internal class BidProcessor(
    private val transformer: BidTransformer,
) {
    suspend fun process(item: MediationUnit) {
        // The cast throws ClassCastException if the transformer returns another runner type.
        val mediationRoundRunner = transformer.createRunner(item) as MediationRoundRunner
        mediationRoundRunner.loadAd()
    }
}
