/*
 * Finds a ConfigOption by comparing lowercased string forms, giving null for null input or no
 * match.
 */
package io.bidmachine.plus.mediation

internal object CaseInsensitiveFinder {
    fun findByName(name: Any?): ConfigOption? {
        return name?.toString()
            ?.lowercase()
            ?.let { loweredName ->
                ConfigOption.entries.find { it.toString().lowercase() == loweredName }
            }
    }
}
