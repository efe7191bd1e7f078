/*
 * A RuleResult shown as "Begin". Every BeginState instance is equal to every other, and all share
 * one fixed hash code, so equality and hashing agree.
 */
package io.bidmachine.plus.mediation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class BeginState implements RuleResult {

    /**
     * Shared instance that callers can use instead of creating new ones.
     */
    public static final BeginState instance = new BeginState();

    @NotNull
    @Override
    public String toString() {
        return "Begin";
    }

    @Override
    public int hashCode() {
        return -2021972447;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        if (this == other) return true;
        if (!(other instanceof BeginState)) return false;
        return true;
    }
}
