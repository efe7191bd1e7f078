/*
 * Singleton MediationState for the starting phase. It prints as Starting, returns a fixed hash and
 * treats any StartingState as equal, so equals and hashCode agree beyond INSTANCE.
 */
package io.bidmachine.plus.mediation;

import androidx.annotation.NonNull;

public final class StartingState implements MediationState {
    public static final StartingState INSTANCE = new StartingState();

    @NonNull
    @Override
    public String toString() {
        return "Starting";
    }

    @Override
    public int hashCode() {
        return -1424477380;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof StartingState)) {
            return false;
        }
        return true;
    }
}
