package io.bidmachine.plus.mediation

/**
 * Loads one unit of a round; null when it gives no fill.
 */
internal interface AdUnitLoader {
    /**
     * Callers read null as a no-fill answer, not as a failure.
     */
    suspend fun run(): FillResult?
}
