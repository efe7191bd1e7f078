/*
 * Bundles a MediationScope with the CoroutineDispatcher to run on; the ad object factory passes
 * this one object to every controller.
 */
package io.bidmachine.plus.mediation;

import kotlinx.coroutines.CoroutineDispatcher;

public final class MediationDependencies {
    public final MediationScope scope;
    public final CoroutineDispatcher dispatcher;

    public MediationDependencies(MediationScope scope, CoroutineDispatcher dispatcher) {
        this.scope = scope;
        this.dispatcher = dispatcher;
    }
}
