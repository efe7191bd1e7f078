/*
 * Round action that carries one match rule to evaluate.
 */
package io.bidmachine.plus.mediation

internal data class EvaluateRule(val rule: MatchRule) : RoundAction
