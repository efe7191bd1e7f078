/*
 * Flow collector that passes each Regulations.State it receives to the SDK wrapper. emit applies
 * the value and returns Unit directly, so it never suspends.
 */
package io.bidmachine.plus.exchange;

import io.bidmachine.plus.internal.IntegrationSdkWrapper;
import io.bidmachine.plus.regulations.Regulations;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.FlowCollector;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RegulationsCollector implements FlowCollector<Regulations.State> {

    public final IntegrationSdkWrapper sdkWrapper;

    public RegulationsCollector(@NotNull IntegrationSdkWrapper sdkWrapper) {
        this.sdkWrapper = sdkWrapper;
    }

    @Nullable
    @Override
    public Object emit(Regulations.State value, @NotNull Continuation<? super Unit> cont) {
        // The collector itself does no deduplication; each value it receives is forwarded.
        sdkWrapper.setRegulations(value);
        return Unit.INSTANCE;
    }
}
