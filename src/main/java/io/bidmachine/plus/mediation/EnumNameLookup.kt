/*
 * Maps any value to the StopConditionOp entry matching its string form, ignoring case; null or no
 * match gives null.
 */
package io.bidmachine.plus.mediation

internal object EnumNameLookup {

  fun findByName(name: Any?): StopConditionOp? {
      if (name != null) {
          val s = name.toString().lowercase()
          return StopConditionOp.entries.firstOrNull { s == it.toString().lowercase() }
      }
      return null
  }
}
