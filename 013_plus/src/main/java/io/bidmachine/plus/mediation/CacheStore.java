/*
 * Empty interface with no members. ServiceBinding holds one as its store.
 */
package io.bidmachine.plus.mediation;

public interface CacheStore {
}
