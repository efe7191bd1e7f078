package io.bidmachine.plus.mediation;

/**
 * Source of storage, memory and battery data for auction requests.
 */
public interface SessionDataSource {

    long availableStorage();

    long usedStorage();

    long totalMemory();

    long usedMemory();
}
