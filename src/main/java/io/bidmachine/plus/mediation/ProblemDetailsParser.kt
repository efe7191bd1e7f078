/*
 * Turns a JSON problem object into ProblemDetails. The five standard members are read as optional,
 * with status read as an int, and every other key is copied into the extensions map.
 */
package io.bidmachine.plus.mediation

import org.json.JSONException
import org.json.JSONObject

/**
 * Parses an RFC-7807 problem document. Every member is optional; keys outside
 * [ProblemDetails.KNOWN_KEYS] are kept in `extensions`, in document order.
 */
internal object ProblemDetailsParser {

    @JvmStatic
    fun parse(json: JSONObject): ProblemDetails {
        val extensions = LinkedHashMap<String, Any?>()
        for (key in json.keys()) {
            if (key !in ProblemDetails.KNOWN_KEYS) extensions[key] = json.get(key)
        }
        return ProblemDetails(
            type = json.optionalString("type"),
            title = json.optionalString("title"),
            status = if (json.isNull("status")) null else json.getInt("status"),
            detail = json.optionalString("detail"),
            instance = json.optionalString("instance"),
            extensions = extensions,
        )
    }

    private fun JSONObject.optionalString(key: String): String? {
        if (isNull(key)) return null
        // isNull is true both for a missing key and for JSON null, either of which gives null. A
        // present value that is not a String throws JSONException instead of being converted.
        return get(key) as? String ?: throw JSONException("Field `$key` must be a String")
    }
}
