/*
 * Pairs a module's MediationState with its MediationLoader; MediationModule builds one from its
 * lazily created loader.
 */
package io.bidmachine.plus.mediation;

import io.bidmachine.plus.internal.mediation.MediationState;

public final class MediationAdapterBinding {

    public final MediationState state;
    public final MediationLoader loader;

    public MediationAdapterBinding(MediationState state, MediationLoader loader) {
        this.state = state;
        this.loader = loader;
    }
}
