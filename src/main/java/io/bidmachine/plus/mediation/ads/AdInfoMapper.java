/*
 * Builds a placement's AdInfo from a filled ad, deriving the price and an extras map.
 */
package io.bidmachine.plus.mediation.ads;

import io.bidmachine.plus.AdInfo;
import io.bidmachine.plus.RevenuePrecision;

import java.util.Map;

import kotlin.collections.MapsKt;

public abstract class AdInfoMapper {
    /**
     * Converts a [FilledAd] into the [AdInfo] reported for the given placement.
     */
    public static final AdInfo toAdInfo(FilledAd ad, String placementId) {
        // eCPM is per thousand, so an ecpm of 2.5 gives a price of 0.0025.
        double price = ad.getEcpm() / 1000.0;
        RevenuePrecision precision = ad.getPrecision();
        Map map = MapsKt.createMapBuilder();
        // Dropping "dsp" first means the key appears only when getDsp is non-null. networkName and
        // ecpm are put later, so they replace any extras with the same names.
        map.putAll(MapsKt.minus(ad.getExtras(), "dsp"));
        map.put("networkName", ad.getNetworkName());
        String dsp = ad.getDsp();
        if (dsp != null) {
            map.put("dsp", dsp);
        }
        map.put("ecpm", String.valueOf(ad.getEcpm()));
        Map extra = MapsKt.build(map);
        return new AdInfo(placementId, price, precision, extra);
    }
}
