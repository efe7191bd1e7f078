/*
 * Key for per-placement, per-ad-unit counters; data-class equality compares both fields.
 */
package io.bidmachine.plus.mediation

internal data class Slot(val placementId: String, val adUnitId: Long)
