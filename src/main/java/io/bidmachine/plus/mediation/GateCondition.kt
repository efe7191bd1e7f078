/*
 * Describes a gate with an id, a type, a source and its ordered cases, and compares by value
 * across all four fields, with the key sets it may carry.
 */
package io.bidmachine.plus.mediation

internal class GateCondition(
    val id: String,
    val type: GateType,
    val from: String,
    val cases: ArrayList<GateCase>,
) {
    companion object {
        /**
         * conditionKeys and allowedKeys hold the same four keys, so every allowed key is also
         * listed here.
         */
        @JvmField
        val conditionKeys = hashSetOf("id", "type", "from", "cases")
        @JvmField
        val allowedKeys = hashSetOf("id", "type", "from", "cases")
    }

    override fun toString(): String = "GateCondition(id=$id, type=$type, from=$from, cases=$cases)"

    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + type.hashCode()
        result = 31 * result + from.hashCode()
        // cases is an ArrayList, so its hash and equality depend on element order as well as
        // content.
        result = 31 * result + cases.hashCode()
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is GateCondition) return false
        if (id != other.id) return false
        if (type != other.type) return false
        if (from != other.from) return false
        if (cases != other.cases) return false
        return true
    }
}
