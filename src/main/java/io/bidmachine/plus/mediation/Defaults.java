/*
 * Exposes the shared ConditionParser.INSTANCE as the interface constant instance.
 */
package io.bidmachine.plus.mediation;

public interface Defaults {
    public static final ConditionParser instance = ConditionParser.INSTANCE;
}
