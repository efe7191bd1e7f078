package io.bidmachine.plus.mediation;

/**
 * Result of evaluating a rule.
 */
public interface RuleResult {}
