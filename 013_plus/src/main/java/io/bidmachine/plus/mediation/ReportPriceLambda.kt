/*
 * Suspending callable that saves its price as the last impression eCPM in the source's cache
 * store, tagged with the ad type's mediation name.
 */
package io.bidmachine.plus.mediation

import io.bidmachine.plus.mediation.ads.AdType

internal class ReportPriceLambda(
    private val source: RevenueHolder,
    private val adType: AdType,
    private val price: Double,
) {

    suspend operator fun invoke() {
        source.cacheStore.saveLastImpressionEcpm(
            price = price,
            adType = MediationNames.adTypeName(adType),
        )
    }
}
