/*
 * Groups stop rules under one StopMode; the rules sit in a mutable ArrayList exposed as a Java
 * field, and both key sets list "mode" and "conditions".
 */
package io.bidmachine.plus.mediation

import java.util.ArrayList
import java.util.HashSet

internal data class StopConditions(
    val mode: StopMode,
    @JvmField val conditions: ArrayList<StopCondition>,
) {
    companion object {
        @JvmField
        val knownKeys: HashSet<String> = hashSetOf("mode", "conditions")
        private val ALLOWED_KEYS = hashSetOf("mode", "conditions")
    }
}
