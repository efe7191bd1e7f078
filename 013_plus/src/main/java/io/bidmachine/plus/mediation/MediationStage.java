/*
 * Contract for a named stage run on a context and event that returns an untyped result.
 */
package io.bidmachine.plus.mediation;

public interface MediationStage {

    Object execute(ExecutionContext context, MediationEvent input, StageEmitter emitEvent);

    String getName();

}
