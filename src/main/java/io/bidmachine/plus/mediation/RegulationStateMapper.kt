/*
 * Flow collector that turns each Regulations.State into a Regulation and forwards it downstream,
 * mapping the coppa flag to Coppa.Yes or Coppa.No and passing nonPersonalized through unchanged.
 */
package io.bidmachine.plus.mediation

import io.bidmachine.plus.regulations.Coppa
import io.bidmachine.plus.regulations.Regulation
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
                nonPersonalized = value.nonPersonalized,
            )
        )
    }
}
