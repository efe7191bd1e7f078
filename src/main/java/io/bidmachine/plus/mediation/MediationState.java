/*
 * Marker type for mediation states; StartingState implements it.
 */
package io.bidmachine.plus.mediation;

public interface MediationState {
}
