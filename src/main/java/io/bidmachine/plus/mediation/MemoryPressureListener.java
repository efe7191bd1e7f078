/*
 * Records each system low-memory callback in the SessionTracker as a pair of timestamps,
 * wall-clock millis and elapsed realtime. Configuration changes and trim-memory levels are
 * ignored, so onTrimMemory leaves no record.
 */
package io.bidmachine.plus.mediation;

import android.content.ComponentCallbacks2;
import android.content.res.Configuration;
import android.os.SystemClock;

import androidx.annotation.NonNull;

public final class MemoryPressureListener implements ComponentCallbacks2 {

    @Override
    public void onConfigurationChanged(@NonNull Configuration configuration) {
        // Not implemented
    }

    @Override
    public void onLowMemory() {
        // The two lists are appended in step. Wall-clock time can jump when the clock is changed,
        // while elapsedRealtime counts steadily from boot and gives dependable gaps between
        // events.
        sessionTracker.lowMemoryTimestamps.add(Long.valueOf(System.currentTimeMillis()));
        sessionTracker.lowMemoryElapsedRealtimes.add(Long.valueOf(SystemClock.elapsedRealtime()));
    }

    @Override
    public void onTrimMemory(int level) {
        // Not implemented
    }

    public MemoryPressureListener(@NonNull SessionTracker sessionTracker) {
        this.sessionTracker = sessionTracker;
    }

    public final SessionTracker sessionTracker;
}
