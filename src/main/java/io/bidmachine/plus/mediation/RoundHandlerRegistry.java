/*
 * A HandlerRegistry fixed to the Step type, adding no members.
 */
package io.bidmachine.plus.mediation;

public final class RoundHandlerRegistry extends HandlerRegistry<Step> {
}
