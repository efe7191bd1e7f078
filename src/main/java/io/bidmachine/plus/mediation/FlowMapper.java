/*
 * A Flow of Regulation values that collects its source through a RegulationStateMapper wrapped
 * around the downstream collector, so every upstream element reaches the collector only through
 * that mapper.
 */
package io.bidmachine.plus.mediation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.bidmachine.plus.regulations.Regulation;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;

public final class FlowMapper implements Flow<Regulation> {

    public final Flow source;

    public FlowMapper(Flow flow) {
        this.source = flow;
    }

    @Nullable
    @Override
    public final Object collect(@NonNull FlowCollector<? super Regulation> collector,
                                @NonNull Continuation<? super Unit> continuation) {
        Object result = source.collect(new RegulationStateMapper(collector), continuation);
        // If the source collection suspends, the suspension marker must be returned unchanged so
        // the caller's coroutine is resumed later. Otherwise collection has finished, and Unit is
        // returned.
        if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            return result;
        }
        return Unit.INSTANCE;
    }

}
