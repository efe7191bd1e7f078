package io.bidmachine.plus.mediation;

import kotlin.collections.SetsKt;

import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

/** Holds a state flow of a set, starting out empty. */
public final class StateFlowHolder implements StateHolder {
    /**
     * Starts out as an empty set, so readers always see a value and never null.
     */
    public final MutableStateFlow state = StateFlowKt.MutableStateFlow(SetsKt.emptySet());
}
