/*
 * Builds the public AdInfo from an SDK auction result, with revenue marked as exact and a small
 * extras map.
 */
package io.bidmachine.plus.exchange;

import io.bidmachine.models.AuctionResult;
import io.bidmachine.plus.AdInfo;
import io.bidmachine.plus.RevenuePrecision;

import java.util.Map;

import kotlin.collections.MapsKt;

public abstract class AdInfoMapper {

    // Revenue is the auction price divided by 1000
    public static AdInfo toAdInfo(AuctionResult auctionResult, String adId) {

        // For example, a price of 1500 gives revenue 1.5, while the ecpm entry holds the unscaled
        // price as text.
        double revenue = auctionResult.getPrice() / 1000.0;
        Map map = MapsKt.createMapBuilder();
        map.put("networkName", auctionResult.getNetworkKey());
        String demandSource = auctionResult.getDemandSource();
        if (demandSource != null) {
            // The dsp key is absent, not empty, when no demand source is reported.
            map.put("dsp", demandSource);
        }
        map.put("ecpm", String.valueOf(auctionResult.getPrice()));
        return new AdInfo(adId, revenue, RevenuePrecision.Exact, MapsKt.build(map));
    }
}
