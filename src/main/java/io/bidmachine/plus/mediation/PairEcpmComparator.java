/*
 * Compares pairs whose first element is a FillResult by the eCPM of its filled ad.
 */
package io.bidmachine.plus.mediation;

import java.util.Comparator;

import kotlin.Pair;
import kotlin.comparisons.ComparisonsKt;

// Orders pairs of fill results by descending eCPM.
public final class PairEcpmComparator implements Comparator {
    @Override
    public final int compare(Object a, Object b) {
        // b is passed before a, which reverses natural order: an eCPM of 5.0 against 3.0 sorts the
        // 5.0 pair first.
        return ComparisonsKt.compareValues(
                ((FillResult) ((Pair) b).getFirst()).getFilledAd().getEcpm(),
                ((FillResult) ((Pair) a).getFirst()).getFilledAd().getEcpm()
        );
    }
}
