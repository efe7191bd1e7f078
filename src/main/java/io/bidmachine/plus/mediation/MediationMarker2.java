/*
 * Declares an empty marker interface with no members to implement.
 */
package io.bidmachine.plus.mediation;

public interface MediationMarker2 {}
