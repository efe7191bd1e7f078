package io.bidmachine.plus.mediation;

import kotlinx.coroutines.CoroutineDispatcher;

/**
 * Container for ad operation dependencies.
 */
public final class AdDependencies {

    /** Mediation info store. */
    public final MediationInfoStore store;

    /** Dispatcher for coroutines. */
    public final CoroutineDispatcher dispatcher;

    /**
     * Groups the mediation info store and the coroutine dispatcher passed to ad loaders and
     * presenters.
     */
    public AdDependencies(
        MediationInfoStore store,
        CoroutineDispatcher dispatcher
    ) {
        this.store = store;
        this.dispatcher = dispatcher;
    }
}
