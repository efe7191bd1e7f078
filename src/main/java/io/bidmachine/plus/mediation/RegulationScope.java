/*
 * The scope is built from the given context plus the dispatcher, and configFlow is turned into a
 * StateFlow that starts collecting eagerly in that scope. Until configFlow emits, the state holds
 * a new default Regulation. destroy() goes through DefaultCoroutineScoped; once that scope is
 * cancelled, collection stops and the StateFlow keeps its last value.
 */
package io.bidmachine.plus.mediation;

import io.bidmachine.plus.internal.coroutines.CoroutineScoped;
import io.bidmachine.plus.internal.coroutines.DefaultCoroutineScoped;
import io.bidmachine.plus.regulations.Regulation;

import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowKt;
import kotlinx.coroutines.flow.SharingStarted;
import kotlinx.coroutines.flow.StateFlow;

import org.jetbrains.annotations.NotNull;

/**
 * Owns a coroutine scope on the given dispatcher and exposes the latest Regulation of the
 * regulation flow.
 */
public final class RegulationScope implements CoroutineScoped {

    public final DefaultCoroutineScoped coroutineScoped;

    public RegulationScope(
            @NotNull CoroutineContext coroutineContext,
            @NotNull CoroutineDispatcher dispatcher,
            @NotNull Flow configFlow
    ) {
        // plus puts the given dispatcher in place of any dispatcher already in coroutineContext.
        coroutineScoped = new DefaultCoroutineScoped(coroutineContext.plus(dispatcher));

        // Eagerly starts collection at construction, before there is any subscriber. Each emitted
        // value becomes the state, and StateFlow skips values equal to the current one.
        stateInFlow = FlowKt.stateIn(
                configFlow,
                coroutineScoped.getScope(),
                SharingStarted.Companion.getEagerly(),
                new Regulation()
        );
    }

    @Override
    public void destroy() {
        coroutineScoped.destroy();
    }

    @NotNull
    @Override
    public CoroutineContext getCoroutineContext() {
        return coroutineScoped.getCoroutineContext();
    }

    @NotNull
    @Override
    public CoroutineScope getScope() {
        return coroutineScoped.getScope();
    }

    @NotNull
    public final StateFlow<Regulation> stateInFlow;
}
