/*
 * Exposes the RouteTargetParser singleton as a shared interface constant named defaults.
 */
package io.bidmachine.plus.mediation;

public interface DefaultsHolder {
    public static final RouteTargetParser defaults = RouteTargetParser.INSTANCE;
}
