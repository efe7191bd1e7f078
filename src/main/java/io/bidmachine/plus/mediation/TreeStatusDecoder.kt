package io.bidmachine.plus.mediation

/** Decodes a tree status by its case-insensitive name; null when none matches. */
internal object TreeStatusDecoder {
  fun decode(value: Any?): TreeStatus? {
    if (value == null) return null
    // The match uses toString(), so strings and other objects match by their text, for example
    // "ACTIVE" matches active.
    val needle = value.toString().lowercase()
    return TreeStatus.entries.firstOrNull {
      needle == it.toString().lowercase()
    }
  }
}
