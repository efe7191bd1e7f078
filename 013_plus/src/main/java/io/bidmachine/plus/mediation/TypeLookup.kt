package io.bidmachine.plus.mediation

object TypeLookup {

    /**
     * Case-insensitive match on toString(); null or an unknown name gives null rather than
     * throwing.
     */
    fun findByName(name: Any?): AdKind? {
        if (name == null) {
            return null
        }
        val searchValue = name.toString().lowercase()
        return AdKind.entries.find { searchValue == it.toString().lowercase() }
    }

}
