/*
 * Route target wrapping one string, printed as StringValue(value=...).
 */
package io.bidmachine.plus.mediation

internal data class NamedRouteTarget(private val value: String) : RouteTarget {
    override fun toString(): String = "StringValue(value=$value)"
}
