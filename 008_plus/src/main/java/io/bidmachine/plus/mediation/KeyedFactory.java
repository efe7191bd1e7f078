/*
 * A RuleValueFactory identified by a fixed key. Its create ignores the context and request and
 * wraps the rule's calculatedValue in a new RuleValue.
 */
package io.bidmachine.plus.mediation;

public final class KeyedFactory implements RuleValueFactory {
    public final String key;

    public KeyedFactory(String key) {
        this.key = key;
    }

    @Override
    public final String getKey() {
        return this.key;
    }

    @Override
    public final Object create(ExecutionContext context, MatchRule rule, EvaluationRequest request) {
        return new RuleValue(rule.calculatedValue);
    }
}
