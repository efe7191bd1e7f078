/*
 * Returns the NameEntry whose string form matches the value's string form ignoring case; null
 * input or no match gives null.
 */
package io.bidmachine.plus.mediation

/** Case-insensitive entry lookup by name. */
internal object NameLookup {
    @JvmStatic
    fun find(name: Any?): NameEntry? = name?.let { nm ->
        val lc = nm.toString().lowercase()
        NameEntry.values.firstOrNull { lc == it.toString().lowercase() }
    }
}
