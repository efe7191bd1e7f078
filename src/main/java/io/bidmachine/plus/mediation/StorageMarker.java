package io.bidmachine.plus.mediation;

/**
 * Empty interface with no members; MediationPreferences implements it, and MediationDependencies
 * holds one.
 */
public interface StorageMarker {}
