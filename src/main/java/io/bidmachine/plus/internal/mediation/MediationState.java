package io.bidmachine.plus.internal.mediation;

import io.bidmachine.plus.AdExtras;
import io.bidmachine.plus.internal.extras.ObservableAdExtras;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import kotlinx.coroutines.flow.StateFlow;

/**
 * Shared mutable state for one mediation module; the test mode and logging flags are atomic so
 * they can be read and set from different threads.
 */
public final class MediationState {

    public final AdExtras extras;
    public final StateFlow networkStateFlow;
    public final AtomicBoolean testModeEnabled = new AtomicBoolean(false);
    public final AtomicBoolean loggingEnabled = new AtomicBoolean(false);
    /**
     * Starts with a fixed default URL; holders may swap it at runtime through the atomic
     * reference.
     */
    public final AtomicReference baseUrl = new AtomicReference("https://mediation.example");

    public MediationState(ObservableAdExtras extras, StateFlow networkStateFlow) {
        this.extras = extras;
        this.networkStateFlow = networkStateFlow;
    }
}
