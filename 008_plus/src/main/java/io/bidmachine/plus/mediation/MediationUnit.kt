/*
 * Describes one mediation unit: demand id, uid, price, extra parameters, timeout, and optional
 * pricing, exposure, notification and live-instance settings.
 */
package io.bidmachine.plus.mediation

/**
 * Single mediation unit.
 */
internal data class MediationUnit(
    val demandId: String,
    val uid: Long,
    val price: Double,
    val extra: LinkedHashMap<String, Any?>,
    val timeoutMs: Int,
    val pricing: PricingConfig?,
    val shouldAlwaysBeExposed: Boolean?,
    val notifyOnLoaded: Boolean?,
    val maxLiveInstances: Int?,
) {
    /**
     * knownKeys holds the keys of the five non-nullable fields, and allKeys adds the four nullable
     * ones.
     */
    companion object {
        @JvmField
        val knownKeys = hashSetOf(
            "demand_id", "uid", "price", "extra", "timeout_ms",
        )
        private val allKeys = hashSetOf(
            "demand_id", "uid", "price", "extra", "timeout_ms", "pricing",
            "should_always_be_exposed", "notify_on_loaded", "max_live_instances",
        )
    }
}
