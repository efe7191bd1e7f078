package io.bidmachine.plus.mediation;

import kotlin.collections.SetsKt;

import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

/**
 * Store holding a set of keys as a state flow, initially empty.
 */
public final class ExclusionStore implements SetStore {
    /**
     * Starts empty; replace the whole set to publish a change to collectors.
     */
    public final MutableStateFlow items = StateFlowKt.MutableStateFlow(SetsKt.emptySet());
}
