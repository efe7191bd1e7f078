/*
 * Returns the first EventType whose toString() equals the input's string, ignoring case; null
 * input or no match gives null.
 */
package io.bidmachine.plus.mediation

internal object EventTypeLookup {

    @JvmStatic
    fun findByName(name: Any?): EventType? {
        val key = name?.toString()?.lowercase() ?: return null

        return EventType.entries.firstOrNull { eventType ->
            val enumName = eventType.toString()
            enumName.lowercase() == key
        }
    }
}
