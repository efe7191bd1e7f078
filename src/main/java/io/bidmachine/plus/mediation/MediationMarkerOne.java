/*
 * Empty marker interface with no methods; types mark themselves by implementing it.
 */
package io.bidmachine.plus.mediation;

public interface MediationMarkerOne {
}
