/*
 * Builds the regulation pipeline. A subclass supplies the preferences store, which backs a
 * ConsentRepository, which in turn feeds a StateRegulationRepository along with the SDK scope, the
 * shared IO dispatcher and the incoming regulation flow. Every step is lazy, so nothing is built
 * until regulationRepository is first read, and then each piece is built once.
 */
package io.bidmachine.plus.internal.di

import io.bidmachine.plus.internal.annotation.InternalBidMachineApi
import io.bidmachine.plus.internal.coroutines.CoroutineScoped
import io.bidmachine.plus.internal.preferences.PreferencesDataSource
import io.bidmachine.plus.internal.regulations.RegulationRepository
import io.bidmachine.plus.internal.regulations.StateRegulationRepository
import io.bidmachine.plus.regulations.ConsentRepository
import io.bidmachine.plus.regulations.Regulations
import kotlinx.coroutines.flow.Flow

@InternalBidMachineApi
internal abstract class RegulationsComponent (
    private val sdkScope: CoroutineScoped,
    private val sdkRegulations: Flow<Regulations.State>,
    private val common: CommonComponent
) {

    /**
     * Abstract so the subclass picks the storage backend; the consent repository below reads it
     * when first built.
     */
    internal abstract val preferences: PreferencesDataSource

    internal val iabConsentDataSource: ConsentRepository by lazy {
        ConsentRepository(
            preferences
        )
    }

    val regulationRepository: RegulationRepository by lazy {
        StateRegulationRepository(
            sdkScope = sdkScope,
            ioDispatcher = common.ioDispatcher,
            sdkRegulations = sdkRegulations,
            consentRepository = iabConsentDataSource
        )
    }
}
