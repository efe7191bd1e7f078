/*
 * Declares a bounded per-placement, per-ad-unit counter: tryIncrement reports success and
 * decrement releases a slot.
 */
package io.bidmachine.plus.mediation;

public interface FillerState {
    boolean tryIncrement(String placementId, long adUnitId, Integer limit);

    void decrement(String placementId, long adUnitId);
}
