package io.bidmachine.plus.mediation

/** A rule was evaluated; [matched] tells whether it matched. */
internal data class RuleEvaluated(
    val matched: Boolean,
    val evaluation: ExactSpec?,
) : RoundEvent
