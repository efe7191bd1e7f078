/*
 * Describes one mediation unit: its demand, identity, price, timeout and adapter extras, plus
 * optional pricing and exposure settings, along with the key sets that name its fields.
 */
package io.bidmachine.plus.mediation

import kotlin.collections.hashSetOf

internal data class MediationUnit(
    val demandId: String,
    val uid: Long,
    val price: Double,
    // Adapter-specific parameters.
    val extra: LinkedHashMap<String, Any?>,
    val timeoutMs: Int,
    @JvmField val pricing: UnitPricing? = null,
    val shouldAlwaysBeExposed: Boolean? = null,
    val notifyOnLoaded: Boolean? = null,
    val maxLiveInstances: Int? = null,
) {
    /**
     * The keys are snake_case forms of the property names, and unitKeysExtended is unitKeys plus
     * the four optional properties.
     */
    companion object {
        // Keys of the base unit fields.
        @JvmField
        internal val unitKeys = hashSetOf("demand_id", "uid", "price", "extra", "timeout_ms")
        // All unit keys, including the optional ones.
        internal val unitKeysExtended = hashSetOf(
            "demand_id", "uid", "price", "extra", "timeout_ms", "pricing",
            "should_always_be_exposed", "notify_on_loaded", "max_live_instances",
        )
    }
}
