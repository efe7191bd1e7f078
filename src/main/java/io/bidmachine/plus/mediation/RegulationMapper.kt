/*
 * Adapts Regulations.State values into Regulation values for a downstream collector, turning the
 * coppa boolean into Coppa.Yes or Coppa.No and passing nonPersonalized through unchanged.
 */
package io.bidmachine.plus.mediation

import io.bidmachine.plus.regulations.Coppa
import io.bidmachine.plus.regulations.Regulation
import io.bidmachine.plus.regulations.Regulations

import kotlinx.coroutines.flow.FlowCollector

class RegulationMapper(
    private val downstream: FlowCollector<Regulation>
) : FlowCollector<Regulations.State> {

    override suspend fun emit(value: Regulations.State) {
        downstream.emit(
            Regulation(
                coppa = if (value.coppa) Coppa.Yes else Coppa.No,
                nonPersonalized = value.nonPersonalized
            )
        )
    }
}
