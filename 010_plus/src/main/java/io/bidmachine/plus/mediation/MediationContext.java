/*
 * Pairs a ScopeProvider with a CoroutineDispatcher so that mediation components such as the ad
 * loaders and banner views receive both as one argument.
 */
package io.bidmachine.plus.mediation;

import kotlinx.coroutines.CoroutineDispatcher;

public final class MediationContext {
    public final ScopeProvider scopeProvider;
    public final CoroutineDispatcher dispatcher;

    public MediationContext(ScopeProvider scopeProvider, CoroutineDispatcher dispatcher) {
        this.scopeProvider = scopeProvider;
        this.dispatcher = dispatcher;
    }
}
