/*
 * Marker interface with no methods, fields or default behavior.
 */
package io.bidmachine.plus.mediation;

public interface Tagged {
}
