/*
 * Inline wrapper that lets a ShowEvent be passed as a ShowEventMarker.
 */
package io.bidmachine.plus.mediation

@JvmInline
public value class ShowEventValue(public val value: ShowEvent) : ShowEventMarker {
    override fun toString(): String = "ShowEventValue(value=$value)"
}
