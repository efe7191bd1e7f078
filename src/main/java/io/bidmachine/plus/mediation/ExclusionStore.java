package io.bidmachine.plus.mediation;

import io.bidmachine.plus.mediation.adapter.Adapter;

import java.util.Set;

import kotlin.collections.SetsKt;

import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

/**
 * Store holding the set of initialized adapters as a state flow, initially empty.
 */
public final class ExclusionStore implements SetStore {
    /**
     * Starts empty; replace the whole set to publish a change to collectors.
     */
    public final MutableStateFlow<Set<Adapter>> items = StateFlowKt.MutableStateFlow(SetsKt.emptySet());
}
