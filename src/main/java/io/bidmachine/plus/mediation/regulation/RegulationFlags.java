/*
 * Declares an empty final class with no fields or methods.
 */
package io.bidmachine.plus.mediation.regulation;

public final class RegulationFlags {}
