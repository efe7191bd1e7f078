/*
 * Holds the mediation state read by request building: the global extras, a StateFlow of the
 * current Regulation, a destroyed flag that starts false, and a base URL. The flag and the URL are
 * atomics, so they can be read and replaced from different threads without a lock.
 */
package io.bidmachine.plus.internal.mediation;

import androidx.annotation.NonNull;

import io.bidmachine.plus.AdExtras;
import io.bidmachine.plus.internal.extras.ObservableAdExtras;
import io.bidmachine.plus.regulations.Regulation;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import kotlinx.coroutines.flow.StateFlow;

public final class MediationAdState {

    public final AtomicReference<String> baseUrl;
    public final AtomicBoolean destroyed;

    @NonNull
    public final AdExtras globalExtras;
    @NonNull
    public final StateFlow<Regulation> stateFlow;

    public MediationAdState(@NonNull ObservableAdExtras globalExtras,
                            @NonNull StateFlow<Regulation> stateFlow) {
        this.globalExtras = globalExtras;
        this.stateFlow = stateFlow;
        this.destroyed = new AtomicBoolean(false);
        // Starts at a fixed default, which callers can replace through the AtomicReference.
        this.baseUrl = new AtomicReference<>("https://mediation.example");
    }

}
