package io.bidmachine.plus.mediation;

/**
 * Marker interface for cache stores; it declares no members.
 */
public interface CacheStore {}
