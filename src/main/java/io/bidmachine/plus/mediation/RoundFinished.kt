/*
 * Rule result that reports a finished round with its adapter info.
 */
package io.bidmachine.plus.mediation

data class RoundFinished(val result: AdapterInfo) : RuleResult
