package io.bidmachine.plus.internal.regulations

import io.bidmachine.plus.internal.coroutines.CoroutineScoped
import io.bidmachine.plus.regulations.ConsentRepository
import io.bidmachine.plus.regulations.Iab
import io.bidmachine.plus.regulations.Regulations
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.plus

/**
 * RegulationStateMapper gets a null consent until the consent repository emits, so it must accept
 * a missing Iab. Collection lasts until the SDK scope is cancelled, after which state keeps its
 * last value.
 */
internal class StateRegulationRepository(
    sdkScope: CoroutineScoped,
    ioDispatcher: CoroutineDispatcher,
    sdkRegulations: Flow<Regulations.State>,
    consentRepository: ConsentRepository,
) : RegulationRepository {

    /**
     * Starting the consent flow with a null lets the combine produce a state before the consent
     * repository emits anything itself. Shared eagerly in the SDK scope on the IO dispatcher, so the
     * state is computed from creation and holds the default until both flows have emitted.
     */
    override val state: StateFlow<RegulationRepository.State> =
        combine(sdkRegulations, consentRepository.consentFlow.onStart<Iab?> { emit(null) }) { regulations, iab ->
            RegulationStateMapper(regulations, iab)
        }.stateIn(sdkScope.scope + ioDispatcher, SharingStarted.Eagerly, RegulationRepository.State())
}
