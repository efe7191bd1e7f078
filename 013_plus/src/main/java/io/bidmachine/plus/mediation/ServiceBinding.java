/*
 * Immutable pair of a BindingConfig, taken from the constructor's factory argument, and a
 * CacheStore.
 */
package io.bidmachine.plus.mediation;

public final class ServiceBinding {

    public final BindingConfig config;
    public final CacheStore store;

    public ServiceBinding(BindingConfig factory, CacheStore store) {
        this.config = factory;
        this.store = store;
    }
}
