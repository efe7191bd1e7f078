package io.bidmachine.plus.mediation;

/** Marker for a state holder. */
public interface StateHolder {
}
