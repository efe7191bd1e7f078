/*
 * Declares an empty interface in the mediation package with no members.
 */
package io.bidmachine.plus.mediation;

public interface MediationListener {}
