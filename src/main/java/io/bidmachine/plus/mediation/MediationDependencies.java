/*
 * Bundles the storage object and the coroutine dispatcher so they can be passed as one argument.
 * Both fields are final and are set once.
 */
package io.bidmachine.plus.mediation;

import kotlinx.coroutines.CoroutineDispatcher;

import org.jetbrains.annotations.NotNull;

public final class MediationDependencies {

    @NotNull
    public final StorageMarker storage;

    @NotNull
    public final CoroutineDispatcher dispatcher;

    public MediationDependencies(
            @NotNull StorageMarker storage,
            @NotNull CoroutineDispatcher dispatcher
    ) {
        this.storage = storage;
        this.dispatcher = dispatcher;
    }
}
