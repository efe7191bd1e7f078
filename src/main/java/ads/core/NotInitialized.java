/*
 * A singleton state meaning initialization was never attempted. Equality is by type alone, so any
 * NotInitialized instance equals INSTANCE, and the constant hash code keeps hashing consistent
 * with that.
 */
package ads.core;

public final class NotInitialized extends InitializationState {
    /**
     * Initialization has not been attempted.
     */

    public static final NotInitialized INSTANCE = new NotInitialized();

    @Override
    public final String toString() {
        return "NotInitialized";
    }

    @Override
    public final int hashCode() {
        return -308255873;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof NotInitialized)) return false;
        return true;
    }
}
