/*
 * Declares an empty abstract class with no members in this package.
 */
package io.bidmachine.plus.mediation;

public abstract class MediationResult {}
