/*
 * Deduplicates adapter lifecycle events and passes each kind on to collectors only the first time
 * it arrives. A MutableStateFlow holds one PastEvent whose flags record which kinds were already
 * seen. emitEvent atomically sets the flag for the incoming kind and forwards the event to a
 * lazily built shared flow only if that flag was false before the call. Collectors subscribe
 * through getAdEvent, which returns the same shared flow that emitEvent writes to.
 */
package io.bidmachine.plus.mediation;

import io.bidmachine.plus.mediation.adapter.AdapterEvent;
import io.bidmachine.plus.mediation.adapter.AdapterEventFlow;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.NoWhenBranchMatchedException;

import kotlinx.coroutines.channels.BufferOverflow;
import kotlinx.coroutines.flow.MutableSharedFlow;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.SharedFlow;
import kotlinx.coroutines.flow.SharedFlowKt;
import kotlinx.coroutines.flow.StateFlowKt;

public final class AdapterEventTracker implements AdapterEventFlow {

    /**
     * Every flag starts false, so the first event of each kind is forwarded.
     */
    public final MutableStateFlow state =
            StateFlowKt.MutableStateFlow(new PastEvent(false, false, false, false, false, false, false, false, false));
    /**
     * Built once, on first access by either getAdEvent or emitEvent. Kotlin's default lazy is
     * synchronized, so both sides get the same flow instance.
     */
    public final Lazy sharedFlow = LazyKt.lazy(AdapterEventTracker::createEventFlow);

    @Override
    public SharedFlow getAdEvent() {
        return (SharedFlow) (MutableSharedFlow) this.sharedFlow.getValue();
    }

    /**
     * Filter out repeat events
     */
    @Override
    public void emitEvent(AdapterEvent event) {

        if(event instanceof AdapterEvent.Fill) {
            PastEvent value;
            // This is a retry loop. compareAndSet fails if another thread changed the state
            // between the read and the write, so the flag update is reapplied to the fresh
            // snapshot. Mask 510 is 511 with bit 1 cleared, so copy forces loaded to true and
            // keeps the other eight flags.
            do {
                value = (PastEvent) this.state.getValue();
            } while (!this.state.compareAndSet(value, PastEvent.copy(value, 510)));

            // value is the snapshot from before this call, so a true flag means a Fill was already
            // handled and this one is dropped.
            if (value.loaded) {
                return;
            }
        } else if(event instanceof AdapterEvent.LoadFailed) {
            PastEvent value2;
            // Each branch here follows the Fill pattern. Its mask is 511 minus the bit of its own
            // flag: for example, 509 clears bit 2 for loadFailed, and 447 clears bit 64 for
            // impression, which PaidRevenue sets.
            do {
                value2 = (PastEvent) this.state.getValue();
            } while (!this.state.compareAndSet(value2, PastEvent.copy(value2, 509)));

            if (value2.loadFailed) {
                return;
            }
        } else if(event instanceof AdapterEvent.Shown) {
            PastEvent value3;
            do {
                value3 = (PastEvent) this.state.getValue();
            } while (!this.state.compareAndSet(value3, PastEvent.copy(value3, 507)));

            if (value3.shown) {
                return;
            }
        } else if(event instanceof AdapterEvent.ShowFailed) {
            PastEvent value4;
            do {
                value4 = (PastEvent) this.state.getValue();
            } while (!this.state.compareAndSet(value4, PastEvent.copy(value4, 503)));

            if (value4.showFailed) {
                return;
            }
        } else if(event instanceof AdapterEvent.PaidRevenue) {
            PastEvent value5;
            do {
                value5 = (PastEvent) this.state.getValue();
            } while (!this.state.compareAndSet(value5, PastEvent.copy(value5, 447)));

            if (value5.impression) {
                return;
            }
        } else if(event instanceof AdapterEvent.Clicked) {
            PastEvent value6;
            do {
                value6 = (PastEvent) this.state.getValue();
            } while (!this.state.compareAndSet(value6, PastEvent.copy(value6, 495)));

            if (value6.clicked) {
                return;
            }
        } else if(event instanceof AdapterEvent.OnReward) {
            PastEvent value7;
            do {
                value7 = (PastEvent) this.state.getValue();
            } while (!this.state.compareAndSet(value7, PastEvent.copy(value7, 383)));

            if (value7.rewarded) {
                return;
            }
        } else if(event instanceof AdapterEvent.Closed) {
            PastEvent value8;
            do {
                value8 = (PastEvent) this.state.getValue();
            } while (!this.state.compareAndSet(value8, PastEvent.copy(value8, 255)));

            if (value8.closed) {
                return;
            }
        } else {
            // Any other AdapterEvent subtype throws here before the state changes. So does a null
            // event, since it matches no instanceof test.
            if(!(event instanceof AdapterEvent.Expired)) throw new NoWhenBranchMatchedException();

            PastEvent value9;
            do {
                value9 = (PastEvent) this.state.getValue();
            } while (!this.state.compareAndSet(value9, PastEvent.copy(value9, 479)));

            if (value9.expired) {
                return;
            }
        }


        ((MutableSharedFlow) this.sharedFlow.getValue()).tryEmit(event);
    }

    /**
     * The flow has no replay and an extra buffer of Integer.MAX_VALUE, so tryEmit in emitEvent
     * succeeds rather than fails when collectors are slow. With no collector subscribed, an
     * emitted event is not kept, yet its flag is already set, so a later repeat is still dropped.
     */
    public static final MutableSharedFlow createEventFlow() {
        return SharedFlowKt.MutableSharedFlow(
                0,
                Integer.MAX_VALUE,
                BufferOverflow.SUSPEND
        );
    }

}
