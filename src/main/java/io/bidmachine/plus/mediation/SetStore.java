package io.bidmachine.plus.mediation;

/**
 * A marker interface for stores holding a set of values.
 */

public interface SetStore {
}
