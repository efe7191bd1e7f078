package io.bidmachine.plus.mediation

/**
 * Function wrapper around the finder, so it can be passed where a (Any?) -> StopMode?
 * is expected.
 */
internal data class StopModeRef(val receiver: StopModeFinder) : (Any?) -> StopMode? {
    override fun invoke(value: Any?): StopMode? =
        receiver.findIgnoreCase(value)
}
