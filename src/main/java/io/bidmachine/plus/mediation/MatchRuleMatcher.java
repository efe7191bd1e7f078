/*
 * Contract for a key-identified handler that decides whether a MatchRule matches and returns a
 * boxed Boolean.
 */
package io.bidmachine.plus.mediation;

public interface MatchRuleMatcher {
    String getKey();

    Boolean matches(MatchRule rule);

}
