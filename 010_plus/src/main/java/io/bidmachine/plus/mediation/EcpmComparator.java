/*
 * Sorts ResultHolder values by bid eCPM, highest first, because it compares b's eCPM against a's.
 */
package io.bidmachine.plus.mediation;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

public final class EcpmComparator implements Comparator {
    @Override
    public final int compare(Object a, Object b) {
        ResultHolder b1 = (ResultHolder) b;

        return ComparisonsKt.compareValues(b1.bid.getEcpm(), ((ResultHolder) a).bid.getEcpm());
    }
}
