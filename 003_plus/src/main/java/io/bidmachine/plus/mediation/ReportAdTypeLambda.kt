/*
 * Reports an amount to the holder's reporter, labelled with AdTypeMapper's name for the ad type.
 */
package io.bidmachine.plus.mediation

import io.bidmachine.plus.mediation.ads.AdType

class ReportAdTypeLambda(
    private val holder: AdLoader3,
    private val adType: AdType,
    private val amount: Double
) {
    fun run() {
        holder.reporter.report(amount, AdTypeMapper.toName(adType))
    }
}
