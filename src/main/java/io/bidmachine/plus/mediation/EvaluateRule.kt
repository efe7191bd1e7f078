/*
 * Marker carrying one MatchRule; equality and hashing follow that rule.
 */
package io.bidmachine.plus.mediation

internal data class EvaluateRule(val rule: MatchRule) : Marker
