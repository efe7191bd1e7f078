/*
 * Orders pairs by descending eCPM through PairEcpmComparator and breaks ties by the natural
 * ascending order of the pairs' second elements.
 */
package io.bidmachine.plus.mediation;

import java.util.Comparator;

import kotlin.Pair;
import kotlin.comparisons.ComparisonsKt;

public final class PairComparator implements Comparator {
    public final PairEcpmComparator ecpmComparator;

    public PairComparator(PairEcpmComparator ecpmComparator) {
        this.ecpmComparator = ecpmComparator;
    }

    @Override
    public final int compare(Object a, Object b) {
        int primaryValue = ecpmComparator.compare(a, b);
        // Example: two pairs with eCPM 2.0 and second elements 3 and 1 put the 1 first.
        return primaryValue != 0 ? primaryValue : ComparisonsKt.compareValues((Comparable)((Pair)a).getSecond(), (Comparable)((Pair)b).getSecond());
    }
}
