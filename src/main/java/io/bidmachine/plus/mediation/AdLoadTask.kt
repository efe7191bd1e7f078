/*
 * Runs one auction load for a request and stores its result in the shared array slot at its own
 * index.
 */
package io.bidmachine.plus.mediation

internal class AdLoadTask(private val adUnits: Array<FillResult?>, private val index: Int, private val loader: FillAuction, private val request: MediationUnit) {
    suspend fun execute() {
        val adLoader = loader.transform(request)
        adUnits[index] = adLoader.run()
    }
}
