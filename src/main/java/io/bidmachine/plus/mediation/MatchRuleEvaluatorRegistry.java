/*
 * A HandlerRegistry specialised for MatchRuleMatcher handlers that adds no members of its own.
 */
package io.bidmachine.plus.mediation;

public final class MatchRuleEvaluatorRegistry extends HandlerRegistry<MatchRuleMatcher> {

}
