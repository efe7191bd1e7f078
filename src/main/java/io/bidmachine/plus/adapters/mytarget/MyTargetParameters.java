/*
 * Stateless shared marker of the myTarget adapter's parameters, where any two MyTargetParameters
 * objects compare equal.
 */
package io.bidmachine.plus.adapters.mytarget;

import io.bidmachine.plus.mediation.adapter.AdapterParameters;

public final class MyTargetParameters implements AdapterParameters {
    public static final MyTargetParameters instance = new MyTargetParameters();

    @Override
    public final String toString() {
        return "MyTargetParameters";
    }

    @Override
    public final int hashCode() {
        // A fixed value keeps hashCode consistent with equals, because all instances are equal.
        return 1905969798;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof MyTargetParameters)) {
            return false;
        }
        return true;
    }
}
