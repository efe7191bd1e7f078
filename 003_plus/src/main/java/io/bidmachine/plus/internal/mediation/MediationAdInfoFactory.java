/*
 * Derives the price and the AdInfo reported for a filled mediation ad. createPrice takes the ad's
 * own eCPM for CPM bids and otherwise the auction event's price, and rejects negative or
 * non-finite results. buildAdInfo turns a price into per-impression revenue plus an extras map.
 * buildDefaultAdInfo builds the same price without the validity check and marks the fallback
 * price's precision as unknown.
 */
package io.bidmachine.plus.internal.mediation;

import io.bidmachine.plus.AdInfo;
import io.bidmachine.plus.RevenuePrecision;
import io.bidmachine.plus.mediation.FillResult;
import io.bidmachine.plus.mediation.ads.FilledAd;
import io.bidmachine.plus.mediation.stats.models.BidType;

import java.util.Map;

import kotlin.NoWhenBranchMatchedException;
import kotlin.collections.MapsKt;

public abstract class MediationAdInfoFactory {
    public static final AdInfo buildAdInfo(FillResult fillResult, FilledAd filledAd, PriceValue priceValue) {
        String str = fillResult.placementId;
        double d = priceValue.value;
        RevenuePrecision precision = priceValue.precision;
        // Revenue is the eCPM spread over a single impression, so an eCPM of 2.5 gives 0.0025.
        double d2 = d / 1000.0d;
        Map createMapBuilder = MapsKt.createMapBuilder();
        // Any dsp entry in the ad's extras is dropped and added back only when getDsp is non-null,
        // so an extras dsp value never reaches the result.
        createMapBuilder.putAll(MapsKt.minus(filledAd.getExtras(), "dsp"));
        createMapBuilder.put("networkName", filledAd.getNetworkName());
        String dsp = filledAd.getDsp();
        if (dsp != null) {
            createMapBuilder.put("dsp", dsp);
        }
        // ecpm keeps the per-thousand value as text, so 2.5 is stored as "2.5".
        createMapBuilder.put("ecpm", String.valueOf(d));
        return new AdInfo(str, d2, precision, MapsKt.build(createMapBuilder));
    }

    public static final PriceValue createPrice(FillResult fillResult, FilledAd filledAd) {
        RevenuePrecision revenuePrecision;
        // The bid type's switch index picks the precision: index 1 gives Exact and index 2 gives
        // Estimated. Any other index throws NoWhenBranchMatchedException.
        int i = BidTypeOrdinals.$SwitchMap$io$bidmachine$plus$mediation$stats$models$BidType[fillResult.bidType.ordinal()];
        if (i != 1) {
            if (i == 2) {
                revenuePrecision = RevenuePrecision.Estimated;
            } else {
                throw new NoWhenBranchMatchedException();
            }
        } else {
            revenuePrecision = RevenuePrecision.Exact;
        }
        Number ecpm = filledAd.getEcpm();
        // The ad's own eCPM counts only for CPM bids. Otherwise the event price is used, paired
        // with the bid-type precision.
        if (ecpm == null || fillResult.bidType != BidType.CPM) {
            ecpm = null;
        }
        PriceValue priceValue2 = new PriceValue(ecpm != null ? ecpm.doubleValue() : fillResult.eventContext.price, ecpm != null ? filledAd.getPrecision() : revenuePrecision);
        double d = priceValue2.value;
        // Rejects NaN, which fails the >= test, and infinity, which fails the bound check.
        // Negatives are rejected too, while zero passes. A rejected price returns null.
        if (!(d >= 0.0d) || !(Math.abs(d) <= Double.MAX_VALUE)) {
            return null;
        }
        return priceValue2;
    }

    // Bit 0 of the mask replaces the given ad with the fill's own ad; the fallback price has unknown precision.
    public static AdInfo buildDefaultAdInfo(FillResult fillResult, FilledAd filledAd, int mask) {
        if ((mask & 1) != 0) {
            filledAd = fillResult.ad;
        }
        RevenuePrecision precision = RevenuePrecision.Unknown;
        Number ecpm = filledAd.getEcpm();
        if (ecpm == null || fillResult.bidType != BidType.CPM) {
            ecpm = null;
        }
        PriceValue priceValue;
        if (ecpm != null) {
            priceValue = new PriceValue(ecpm.doubleValue(), filledAd.getPrecision());
        } else {
            priceValue = new PriceValue(fillResult.eventContext.price, precision);
        }
        return buildAdInfo(fillResult, filledAd, priceValue);
    }
}
