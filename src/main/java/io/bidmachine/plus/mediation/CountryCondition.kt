package io.bidmachine.plus.mediation

/**
 * Matches a gate rule on the device's country code, as the address of the last known location
 * gives it; with no location the country is unknown.
 */
internal class CountryCondition(private val locationSource: Bidder) : MatchRuleMatcher {

    override fun getKey(): String = "country"

    /**
     * Throws ClassCastException unless the source is a LocationProvider; with no address, null
     * goes to the evaluator.
     */
    override fun matches(rule: MatchRule): Boolean =
        TargetingEvaluator.matches(rule, (locationSource as LocationProvider).lastAddress?.countryCode)
}
