/*
 * MediationState value that records a StopReason and a loopUsable flag. Equality, hashing and text
 * form all use both fields.
 */
package io.bidmachine.plus.mediation;

public final class StopsEvaluated implements MediationState {

    public final StopReason metType;
    public final boolean loopUsable;

    public StopsEvaluated(StopReason stopReason, boolean loopUsable) {
        this.metType = stopReason;
        this.loopUsable = loopUsable;
    }

    @Override
    public String toString() {
        return "StopsEvaluated(metType=" + this.metType + ", loopUsable=" + this.loopUsable + ")";
    }

    @Override
    public int hashCode() {
        // A null metType hashes as 0. For example, (null, true) hashes to Boolean.hashCode(true),
        // which is 1231.
        StopReason stopReason = this.metType;
        return ((stopReason == null ? 0 : stopReason.hashCode()) * 31) + Boolean.hashCode(this.loopUsable);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof StopsEvaluated)) {
            return false;
        }
        StopsEvaluated stopsEvaluated = (StopsEvaluated) obj;
        // metType is compared with !=, that is by identity, not by equals().
        if (this.metType != stopsEvaluated.metType) {
            return false;
        }
        return this.loopUsable == stopsEvaluated.loopUsable;
    }
}
