package io.bidmachine.plus.mediation

/**
 * The entry of [E] whose toString equals the value's toString, ignoring case; null for null or an
 * unknown value. The tree's enums print as their wire names, so this reads them from the JSON.
 */
internal inline fun <reified E : Enum<E>> enumByName(value: Any?): E? {
    // Both sides are lowercased, so "EQ" and "Eq" both find MatchRuleOp.EQ.
    val name = value?.toString()?.lowercase() ?: return null
    return enumValues<E>().firstOrNull { it.toString().lowercase() == name }
}
