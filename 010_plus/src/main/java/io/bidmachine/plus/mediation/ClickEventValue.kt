/*
 * Wraps click data so it can travel as an event value.
 */
package io.bidmachine.plus.mediation

internal data class ClickEventValue(val value: ClickData) : EventValue {
    override fun toString(): String = "ClickEventValue(value=$value)"
}
