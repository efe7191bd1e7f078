package io.bidmachine.plus.mediation

// Case-insensitive lookup of an AdSource by its string form.
internal object AdSourceLookup {
    /**
     * JvmStatic lets Java call fromString without INSTANCE. lowercase() ignores the default
     * locale, so results do not depend on the device language.
     */
    @JvmStatic
    fun fromString(value: Any?): AdSource? = value?.let { raw ->
        val key = raw.toString().lowercase()
        // Both sides are lowercased, so "Admob" and "ADMOB" find the same entry; no match or a
        // null value gives null.
        AdSource.entries.firstOrNull { it.toString().lowercase() == key }
    }
}
