package io.bidmachine.plus.mediation

/**
 * Key for the live-instance ceiling, scoped to the `(placement, ad_unit)` pair.
 */
internal data class Slot(
    val placementId: String,
    val adUnitId: Long,
)
