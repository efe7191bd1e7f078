package io.bidmachine.plus.mediation

// Result variant holding the collected fills.
data class Filled(val fills: List<Any?>) : FilledResult
