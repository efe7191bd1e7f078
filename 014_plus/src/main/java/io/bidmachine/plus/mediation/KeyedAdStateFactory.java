/*
 * Creates ad state handlers under a fixed key; each handler only carries the match rule's
 * calculated value and ignores the context and state source.
 */
package io.bidmachine.plus.mediation;

/** Per-key AdState handler factory. */
public final class KeyedAdStateFactory implements AdStateHandlerFactory {

    public final String key;

    public KeyedAdStateFactory(String key) {
        this.key = key;
    }

    @Override
    public final String getKey() {
        return key;
    }

    @Override
    public final Object createHandler(AdStateContext context, MatchRule matchRule, AdStateSource stateSource) {
        return new CalculatedAdState(matchRule.calculatedValue);
    }
}
