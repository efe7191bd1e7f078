package io.bidmachine.plus.mediation

internal object EnumNameLookup {

  /**
   * Case-insensitive match on the enum's toString; null or no match returns null.
   */
  fun findByName(name: Any?): AdFormat2? {
      if (name != null) {
          val s = name.toString().lowercase()
          return AdFormat2.entries.firstOrNull { s == it.toString().lowercase() }
      }
      return null
  }
}
