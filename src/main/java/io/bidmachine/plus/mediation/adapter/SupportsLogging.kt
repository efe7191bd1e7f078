/*
 * Lets a caller switch an object's logging on or off.
 */
package io.bidmachine.plus.mediation.adapter

public interface SupportsLogging {
    public fun setLoggingEnabled(enabled: Boolean)
}
