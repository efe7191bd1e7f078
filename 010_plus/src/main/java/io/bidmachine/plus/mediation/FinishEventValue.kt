/*
 * Wraps a FinishPayload as a MediationListenerMarker with a plain toString.
 */
package io.bidmachine.plus.mediation

internal data class FinishEventValue(
    val value : FinishPayload
) : MediationListenerMarker {
    override fun toString() : String = "FinishEventValue(value=$value)"
}
