package io.bidmachine.plus.mediation;

/**
 * Cache settings by placement id.
 */
public interface CacheStore {
    CacheSettings get(String placementId);
}
