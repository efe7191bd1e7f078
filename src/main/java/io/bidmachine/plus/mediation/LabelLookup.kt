/*
 * Returns the MatchFieldHolder entry whose string form matches the value's string form ignoring
 * case, else null.
 */
package io.bidmachine.plus.mediation

/** Case-insensitive entry lookup by name. */
internal object LabelLookup {
    @JvmStatic
    fun find(name: Any?): MatchFieldHolder? = name?.let { nm ->
        val lc = nm.toString().lowercase()
        MatchFieldHolder.entries.firstOrNull { lc == it.toString().lowercase() }
    }
}
