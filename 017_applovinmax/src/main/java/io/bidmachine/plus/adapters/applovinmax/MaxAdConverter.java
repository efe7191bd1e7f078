/*
 * Converts a loaded MAX ad into a FilledAd. It derives a CPM price, turns a blank DSP name into
 * null, maps the revenue precision string to a RevenuePrecision value, and gathers non-blank ad
 * details into an extras map. All extras pass through putNonBlank, so missing or whitespace-only
 * values never become keys.
 */
package io.bidmachine.plus.adapters.applovinmax;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdWaterfallInfo;

import io.bidmachine.plus.RevenuePrecision;
import io.bidmachine.plus.mediation.adapter.DemandId;
import io.bidmachine.plus.mediation.ads.FilledAd;

import java.util.Map;

import kotlin.collections.MapsKt;
import kotlin.text.StringsKt;

public abstract class MaxAdConverter {

    public static final FilledAd buildFilledAd(MaxAd maxAd, DemandId demandId, String countryCode, Double priceFloor) {
        String demandId2 = demandId.getDemandId();
        // A revenue of 0.0025 gives a price of 2.5. Zero or negative revenue with a null floor
        // gives 0.0.
        double price = maxAd.getRevenue() > 0
                // Revenue is scaled by 1000 to get a CPM price; otherwise the price floor is used.
                ? maxAd.getRevenue() * 1000
                : priceFloor != null ? priceFloor : 0.0;

        String dspName = maxAd.getDspName();
        // A name such as "  " becomes null, so FilledAd gets a missing DSP the same way whether
        // the name is absent or blank.
        if (dspName == null || StringsKt.isBlank(dspName)) {
            dspName = null;
        }

        RevenuePrecision precision;
        String revenuePrecision = maxAd.getRevenuePrecision();
        if (revenuePrecision != null) {
            // "publisher_defined" counts as exact. Any other unrecognised string gives Unknown,
            // and so does null.
            switch (revenuePrecision) {
                case "exact":
                case "publisher_defined":
                    precision = RevenuePrecision.Exact;
                    break;
                case "estimated":
                    precision = RevenuePrecision.Estimated;
                    break;
                default:
                    precision = RevenuePrecision.Unknown;
                    break;
            }
        } else {
            precision = RevenuePrecision.Unknown;
        }

        // Entries are collected in a builder that MapsKt.build finishes below, so the map passed
        // to FilledAd is read-only.
        Map<String, String> map = MapsKt.createMapBuilder();
        putNonBlank(map, "ad_unit_id", maxAd.getAdUnitId());
        MaxAdFormat format = maxAd.getFormat();
        putNonBlank(map, "ad_format", format != null ? format.getLabel() : null);
        putNonBlank(map, "placement", maxAd.getPlacement());
        putNonBlank(map, "network_name", maxAd.getNetworkName());
        putNonBlank(map, "network_placement", maxAd.getNetworkPlacement());
        putNonBlank(map, "creative_id", maxAd.getCreativeId());
        putNonBlank(map, "ad_review_creative_id", maxAd.getAdReviewCreativeId());
        putNonBlank(map, "dsp_id", maxAd.getDspId());
        long requestLatencyMillis = maxAd.getRequestLatencyMillis();
        // A latency of zero or less is left out; 120 is stored as "120".
        putNonBlank(map, "request_latency_ms",
                requestLatencyMillis > 0 ? String.valueOf(requestLatencyMillis) : null);
        putNonBlank(map, "country_code", countryCode);
        MaxAdWaterfallInfo waterfall = maxAd.getWaterfall();
        // The waterfall is serialized only when MAX supplies one, so no key is written without it.
        putNonBlank(map, "waterfall",
                waterfall != null ? WaterfallSerializer.serialize(waterfall) : null);
        Map<String, String> extras = MapsKt.build(map);
        return new FilledAd(
                demandId2,
                price,
                dspName,
                precision,
                extras
        );
    }

    /**
     * Returns early for null, empty or whitespace-only values, so an earlier value for the key is
     * never replaced by a blank one.
     */
    public static final void putNonBlank(Map<String, String> map, String key, String value) {
        if (    value == null || StringsKt.isBlank(value)   ) return;
        map.put(key, value);
    }

}
