/*
 * Returns the first GateType whose toString() equals the input's string, ignoring case; null input
 * or no match gives null.
 */
package io.bidmachine.plus.mediation

internal object GateTypeLookup {

    @JvmStatic
    fun findByName(name: Any?): GateType? {
        val key = name?.toString()?.lowercase() ?: return null

        return GateType.entries.firstOrNull { gate ->
            val enumName = gate.toString()
            enumName.lowercase() == key
        }
    }
}
