/*
 * Value object pairing a met StopConditionType with a loop-usable flag; two results are equal when
 * both parts match.
 */
package io.bidmachine.plus.mediation;

/**
 * RuleResult that carries the matched StopConditionType and whether it can be used in a loop.
 */
public final class StopsEvaluated implements RuleResult {
    public final StopConditionType metType;
    public final boolean loopUsable;

    public StopsEvaluated(StopConditionType metType, boolean loopUsable) {
        this.metType = metType;
        this.loopUsable = loopUsable;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof StopsEvaluated)) {
            return false;
        }
        StopsEvaluated stopsEvaluated = (StopsEvaluated) obj;
        // metType is compared by reference with !=, so two nulls count as equal.
        if (this.metType != stopsEvaluated.metType) {
            return false;
        }
        return this.loopUsable == stopsEvaluated.loopUsable;
    }

    public final int hashCode() {
        // A null metType hashes as 0. The result is 31 times the metType hash plus the flag's
        // hash.
        return Boolean.hashCode(this.loopUsable) + ((this.metType != null ? this.metType.hashCode() : 0) * 31);
    }

    public final String toString() {
        return "StopsEvaluated(metType=" + this.metType + ", loopUsable=" + this.loopUsable + ")";
    }
}
