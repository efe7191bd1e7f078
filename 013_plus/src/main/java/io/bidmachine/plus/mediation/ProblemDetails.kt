package io.bidmachine.plus.mediation

/**
 * Problem details record; type, title, status, detail and instance are all nullable, and
 * extensions keeps insertion order.
 */
internal data class ProblemDetails(
    val type: String?,
    val title: String?,
    val status: Int?,
    val detail: String?,
    val instance: String?,
    val extensions: LinkedHashMap<String, Any?>,
) {
    /**
     * Every key outside KNOWN_KEYS belongs in extensions, so a new named field needs its key added
     * here too.
     */
    companion object {
        // Keys that map to the named fields; everything else goes to extensions.
        val KNOWN_KEYS: HashSet<String> = hashSetOf("type", "title", "status", "detail", "instance")
    }
}
