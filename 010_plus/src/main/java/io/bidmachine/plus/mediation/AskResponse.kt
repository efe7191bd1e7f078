/*
 * Holds one parsed rule entry of key, type and JSON value.
 */
package io.bidmachine.plus.mediation

internal data class AskResponse(
    val key: String,
    val type: AskType,
    val ruleValue: JsonValue,
) {

    companion object {
        val validKeys = hashSetOf("key", "type", "value")
    }

}
