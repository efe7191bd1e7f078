package io.bidmachine.plus.mediation;

/**
 * Marker interface.
 */
public interface MediationMarker {
}
