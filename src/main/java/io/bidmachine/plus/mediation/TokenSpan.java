/*
 * Immutable pair of start and finish timestamps, with value equality over both.
 */
package io.bidmachine.plus.mediation;

public final class TokenSpan {

    public final long startedTs;
    public final long finishedTs;

    /**
     * Nothing ties the two values together, so finishedTs may be smaller than startedTs.
     */
    public TokenSpan(long startedTs, long finishedTs) {
        this.startedTs = startedTs;
        this.finishedTs = finishedTs;
    }

    @Override
    public String toString() {
        return "TokenSpan(startedTs=" + this.startedTs + ", finishedTs=" + this.finishedTs + ")";
    }

    @Override
    public int hashCode() {
        // Folds the two long hashes with a 31 multiplier, so spans that are equal under equals
        // always hash alike.
        return (Long.hashCode(this.startedTs) * 31) + Long.hashCode(this.finishedTs);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TokenSpan)) {
            return false;
        }
        TokenSpan tokenSpan = (TokenSpan) obj;
        if (this.startedTs != tokenSpan.startedTs) {
            return false;
        }
        return this.finishedTs == tokenSpan.finishedTs;
    }
}
