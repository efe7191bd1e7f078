package io.bidmachine.plus.mediation

object CallTypeParser {
    // Matches case-insensitively against each entry's string form.
    @JvmStatic
    fun fromValue(value: Any?): CallType? {
        if (value == null) return null
        // Both sides are lowercased, so "FOO" and "foo" match the same entry; null input gives
        // null.
        val target = value.toString().lowercase()
        return CallType.entries.firstOrNull { target == it.toString().lowercase() }
    }
}
