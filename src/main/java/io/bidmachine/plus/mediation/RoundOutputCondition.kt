/*
 * One round output: id, type and source, optional targets for fill, no fill and stop-no-fill, an
 * optional loop and stop conditions. BASE_KEYS lists the three scalar keys, and FULL_KEYS adds the
 * other five.
 */
package io.bidmachine.plus.mediation

internal data class RoundOutputCondition(
    val id: String,
    val type: String,
    val from: String,
    val onFill: Goto?,
    val onNoFill: Goto?,
    val onStopNoFill: Goto?,
    val loop: LoopConfig?,
    @JvmField val stopConditions: StopConditions?
) {
    companion object {
        @JvmField
        val BASE_KEYS = hashSetOf("id", "type", "from")

        @JvmField
        val FULL_KEYS = hashSetOf(
            "id", "type", "from",
            "on_fill", "on_no_fill", "on_stop_no_fill",
            "loop", "stop_conditions"
        )
    }
}
