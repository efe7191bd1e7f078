/*
 * Records in its SessionTracker each time the system reports low memory. The configuration and
 * trim callbacks do nothing.
 */
package io.bidmachine.plus.mediation;

import android.content.ComponentCallbacks2;
import android.content.res.Configuration;
import android.os.SystemClock;

public final class LowMemoryListener implements ComponentCallbacks2 {

    public final SessionTracker owner;

    public LowMemoryListener(SessionTracker owner) {
        this.owner = owner;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onLowMemory() {
        // Captures both clocks together: wall-clock time, and elapsedRealtime, which counts
        // through sleep and ignores wall-clock changes.
        owner.lowMemoryTimestamps.add(Long.valueOf(System.currentTimeMillis()));
        owner.lowMemoryElapsedRealtimes.add(Long.valueOf(SystemClock.elapsedRealtime()));
    }

    @Override
    public void onTrimMemory(int level) {
    }
}
