/*
 * Exposes the single MatchRuleValueDeserializer instance as the constant Companion.
 */
package io.bidmachine.plus.mediation;

public interface MediationDefaults {
    MatchRuleValueDeserializer Companion = MatchRuleValueDeserializer.INSTANCE;
}
