/*
 * Describes one mediation unit and pairs its properties with two snake_case key sets. The required
 * set covers the five non-nullable properties, and the known set adds the four nullable ones.
 */
package io.bidmachine.plus.mediation

/** A single mediation unit. */
data class MediationUnit(
    val demandId: String,
    val uid: Long,
    val price: Double,
    val extra: LinkedHashMap<String?, Any?>,
    val timeoutMs: Int,
    val pricing: PricingFormula?,
    val shouldAlwaysBeExposed: Boolean?,
    val notifyOnLoaded: Boolean?,
    val maxLiveInstances: Int?,
) {
    companion object {
        /** Keys of the non-optional fields. */
        @JvmField
        val REQUIRED_KEYS: HashSet<String> =
            hashSetOf(
                "demand_id",
                "uid",
                "price",
                "extra",
                "timeout_ms",
            )

        /**
         * Superset of REQUIRED_KEYS, with one entry per constructor property, so a new property
         * needs its key added here.
         */
        val KNOWN_KEYS: HashSet<String> =
            hashSetOf(
                "demand_id",
                "uid",
                "price",
                "extra",
                "timeout_ms",
                "pricing",
                "should_always_be_exposed",
                "notify_on_loaded",
                "max_live_instances",
            )
    }
}
