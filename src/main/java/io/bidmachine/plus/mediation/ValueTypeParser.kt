package io.bidmachine.plus.mediation

object ValueTypeParser {
    // Matches case-insensitively against each entry's string form.
    @JvmStatic
    fun fromValue(value: Any?): TreeStatus? {
        if (value == null) return null
        // Both sides are lowercased; a value matching no entry gives null, as does null input.
        val target = value.toString().lowercase()
        return TreeStatus.entries.firstOrNull { target == it.toString().lowercase() }
    }
}
