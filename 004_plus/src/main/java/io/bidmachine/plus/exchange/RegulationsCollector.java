/*
 * Flow collector that forwards each emitted regulations state to the integration SDK wrapper as it
 * arrives.
 */
package io.bidmachine.plus.exchange;

import io.bidmachine.plus.internal.IntegrationSdkWrapper;
import io.bidmachine.plus.regulations.Regulations$State;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.FlowCollector;

/**
 * Sets regulation signals to sdk wrapper
 */
public final class RegulationsCollector implements FlowCollector {

    public final IntegrationSdkWrapper sdkWrapper;

    public RegulationsCollector(IntegrationSdkWrapper sdkWrapper) {
        this.sdkWrapper = sdkWrapper;
    }

    @Override
    public Object emit(Object value, Continuation continuation) {
        Regulations$State state = (Regulations$State) value;
        sdkWrapper.setRegulations(state);
        // Never suspends: every value is applied synchronously and Unit is returned, so the
        // upstream flow continues straight away.
        return Unit.INSTANCE;
    }
}
