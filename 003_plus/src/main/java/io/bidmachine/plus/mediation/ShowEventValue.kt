/*
 * Wraps a ShowEvent as a key with its own text form.
 */
package io.bidmachine.plus.mediation

data class ShowEventValue(val value: ShowEvent) : ShowEventKey {
    override fun toString(): String {
        return "ShowEventValue(value=" + value + ")"
    }
}
