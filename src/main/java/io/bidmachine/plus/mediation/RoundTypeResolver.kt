/*
 * Finds the RoundType whose toString matches a value's toString, ignoring case.
 */
package io.bidmachine.plus.mediation

object RoundTypeResolver {

    @JvmStatic
    fun findByValue(value: Any?): RoundType? {
        // Null input yields null, and so does a value with no match.
        if (value == null) {
            return null
        }

        val target = value.toString().lowercase()

        return RoundType.entries.find { type ->
            target == type.toString().lowercase()
        }
    }

}
