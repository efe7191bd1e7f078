package io.bidmachine.plus.mediation;

/**
 * HandlerRegistry with no extra members.
 */
public final class DefaultMediationTree extends HandlerRegistry<MatchRuleMatcher> {

}
