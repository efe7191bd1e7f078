/*
 * A HandlerRegistry fixed to the Condition type, adding no members.
 */
package io.bidmachine.plus.mediation;

public final class StopEvaluatorRegistry extends HandlerRegistry<Condition> {
}
