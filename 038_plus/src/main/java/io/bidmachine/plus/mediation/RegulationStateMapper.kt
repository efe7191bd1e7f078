package io.bidmachine.plus.mediation

import io.bidmachine.plus.mediation.regulation.Coppa
import io.bidmachine.plus.mediation.regulation.Regulation
import io.bidmachine.plus.regulations.Regulations
import kotlinx.coroutines.flow.FlowCollector

internal class RegulationStateMapper(private val downstream: FlowCollector<Regulation>) :
    FlowCollector<Regulations.State> {
    override suspend fun emit(value: Regulations.State) {
        downstream.emit(
            Regulation(
                coppa = when (value.coppa) {
                    true -> Coppa.Yes
                    false -> Coppa.No
                },
                consentNonPersonalized = value.nonPersonalized,
            )
        )
    }
}
