/*
 * Receives a load outcome: one result, a network-and-BidMachine pair, or an error.
 */
package io.bidmachine.plus.mediation;

public interface LoadCallback {

    void onSuccess(LoadResult loadResult);

    void onSuccessPair(LoadResult networkResult, LoadResult bidMachineResult);

    void onError(Throwable error);
}
