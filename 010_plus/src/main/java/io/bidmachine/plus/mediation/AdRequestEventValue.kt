/*
 * Wraps ad request data so it can travel as an event value.
 */
package io.bidmachine.plus.mediation

internal data class AdRequestEventValue(val value: AdRequestData) : EventValue {
    override fun toString(): String = "AdRequestEventValue(value=$value)"
}
