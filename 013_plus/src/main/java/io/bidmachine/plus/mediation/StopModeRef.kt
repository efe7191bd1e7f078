package io.bidmachine.plus.mediation

import io.bidmachine.plus.internal.mediation.models.StopConditions

/**
 * Function wrapper around the finder, so it can be passed where a (Any?) -> StopConditions.Mode?
 * is expected.
 */
internal data class StopModeRef(val receiver: StopModeFinder) : (Any?) -> StopConditions.Mode? {
    override fun invoke(value: Any?): StopConditions.Mode? =
        receiver.decode(value)
}
