/*
 * Stateless MediationState singleton whose text is Begin. Equality goes by type, so any BeginState
 * equals INSTANCE and shares its fixed hash code.
 */
package io.bidmachine.plus.mediation;

public final class BeginState implements MediationState {

    public static final BeginState INSTANCE = new BeginState();

    @Override
    public String toString() {
        return "Begin";
    }

    @Override
    public int hashCode() {
        return -2021972447;
    }

    @Override
    public boolean equals(Object obj) {
        return this == obj || (obj instanceof BeginState);
    }
}
