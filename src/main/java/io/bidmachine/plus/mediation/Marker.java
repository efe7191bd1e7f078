/*
 * Empty marker interface that declares no members.
 */
package io.bidmachine.plus.mediation;

public interface Marker {
}
