/*
 * RuleResult carrying only whether a rule matched. equals, hashCode and toString all use that
 * single flag, so two results with the same flag compare equal.
 */
package io.bidmachine.plus.mediation;

public final class RuleEvaluated implements RuleResult {
    public final boolean matched;

    public RuleEvaluated(boolean matched) {
        this.matched = matched;
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof RuleEvaluated)) {
            return false;
        }
        if (this.matched != ((RuleEvaluated) other).matched) {
            return false;
        }
        return true;
    }
    public final int hashCode() {
        // Gives 1231 for true and 1237 for false.
        return Boolean.hashCode(this.matched);
    }
    public final String toString() {
        return "RuleEvaluated(matched=" + this.matched + ")";
    }
}
