/*
 * Compares FillResult values by the eCPM of each result's filled ad.
 */
package io.bidmachine.plus.mediation;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

/**
 * Orders fill results by eCPM, highest first.
 */
public final class EcpmComparator implements Comparator<FillResult> {
    @Override
    public final int compare(FillResult a, FillResult b) {
        // Swapping the arguments reverses natural order: eCPMs 2.0 and 1.5 give a negative result,
        // so 2.0 sorts first.
        return ComparisonsKt.compareValues(b.getFilledAd().getEcpm(), a.getFilledAd().getEcpm());
    }
}
