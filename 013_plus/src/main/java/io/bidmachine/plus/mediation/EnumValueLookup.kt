/*
 * Maps any value to the AdPlatform entry whose string form matches it, ignoring case.
 */
package io.bidmachine.plus.mediation

internal object EnumValueLookup {

  fun findByName(name: Any?): AdPlatform? {
      if (name != null) {
          val s = name.toString().lowercase()
          // Both sides are lowercased toString forms, and the first matching entry wins; no match
          // gives null.
          return AdPlatform.entries.firstOrNull { s == it.toString().lowercase() }
      }
      return null
  }
}
