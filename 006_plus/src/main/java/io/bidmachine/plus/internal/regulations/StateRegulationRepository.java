package io.bidmachine.plus.internal.regulations;

import io.bidmachine.plus.internal.coroutines.CoroutineScoped;
import io.bidmachine.plus.regulations.ConsentCollector;
import io.bidmachine.plus.regulations.ConsentRepository;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowKt;
import kotlinx.coroutines.flow.SharingStarted;
import kotlinx.coroutines.flow.StateFlow;

public final class StateRegulationRepository implements RegulationRepository {

    public final StateFlow state;

    public StateRegulationRepository(
            CoroutineScoped coroutine,
            CoroutineDispatcher coroutineDispatcher,
            Flow upstreamFlow,
            ConsentRepository consentRepository
    ) {
        // Starting the consent flow with an initial emission lets the combine produce a state
        // before the consent repository emits anything itself.
        Flow consentFlow = FlowKt.onStart(consentRepository.consentFlow, new ConsentCollector(null));
        // Shared eagerly in the given scope on the given dispatcher, so the state is computed from
        // creation and holds the default (restrictive) state until both flows have emitted.
        state = FlowKt.stateIn(
                FlowKt.flowCombine(upstreamFlow, consentFlow, new RegulationStateMapper(null)),
                CoroutineScopeKt.plus(coroutine.getScope(), coroutineDispatcher),
                SharingStarted.Companion.getEagerly(),
                new RegulationRepository.State()
        );
    }

    @Override
    public StateFlow getState() {
        return state;
    }
}
