/*
 * Turns a loaded MAX ad into the mediation layer's FilledAd. The ad's revenue becomes the price,
 * and the DSP name and revenue precision are normalized. The ad's descriptive fields and the
 * caller's country code are gathered into a read-only string map. Missing or blank values are
 * dropped instead of stored, so consumers see only keys that carry content.
 */
package io.bidmachine.plus.adapters.applovinmax;

import com.applovin.mediation.MaxAd;

import io.bidmachine.plus.RevenuePrecision;
import io.bidmachine.plus.mediation.adapter.DemandId;
import io.bidmachine.plus.mediation.ads.FilledAd;

import java.util.Map;

import kotlin.collections.MapsKt;
import kotlin.text.StringsKt;

public abstract class MaxAdConverter {

    public static final FilledAd toFilledAd(MaxAd maxAd, DemandId demandId, String countryCode) {
        // The price is revenue times 1000, for example 0.0025 gives 2.5. A null or blank DSP name
        // becomes null, and a null precision becomes Unknown.
        return new FilledAd(
                // demand Id
                demandId.getDemandId(),
                // price
                maxAd.getRevenue() * 1000,
                // RTB name
                maxAd.getDspName() != null && !StringsKt.isBlank(maxAd.getDspName())
                        ? maxAd.getDspName()
                        : null,
                // revenue precision
                maxAd.getRevenuePrecision() != null
                        ? toRevenuePrecision(maxAd.getRevenuePrecision())
                        : RevenuePrecision.Unknown,
                // extra parameters
                extraParameters(maxAd, countryCode)
        );
    }

    /**
     * Matching is exact and case-sensitive. "publisher_defined" counts as Exact, and any other
     * string, such as "EXACT", falls to Unknown.
     */
    private static RevenuePrecision toRevenuePrecision(String revenuePrecision) {
        switch (revenuePrecision) {
            case "exact":
            case "publisher_defined":
                return RevenuePrecision.Exact;
            case "estimated":
                return RevenuePrecision.Estimated;
            default:
                return RevenuePrecision.Unknown;
        }
    }

    private static Map<String, String> extraParameters(MaxAd maxAd, String countryCode) {
        // Kotlin's builder map is filled here; build makes it read-only before it is returned.
        Map<String, String> map = MapsKt.createMapBuilder();
        putIfValid(map, "ad_unit_id", maxAd.getAdUnitId());
        putIfValid(map, "ad_format", maxAd.getFormat() != null
                ? maxAd.getFormat().getLabel()
                : null);
        putIfValid(map, "placement", maxAd.getPlacement());
        putIfValid(map, "network_name", maxAd.getNetworkName());
        putIfValid(map, "network_placement", maxAd.getNetworkPlacement());
        putIfValid(map, "creative_id", maxAd.getCreativeId());
        putIfValid(map, "ad_review_creative_id", maxAd.getAdReviewCreativeId());
        putIfValid(map, "dsp_id", maxAd.getDspId());
        // A latency of zero or less is treated as unknown and omitted. 250 ms is stored as "250".
        putIfValid(map, "request_latency_ms", maxAd.getRequestLatencyMillis() > 0
                ? String.valueOf(maxAd.getRequestLatencyMillis())
                : null);
        putIfValid(map, "country_code", countryCode);
        // The waterfall is flattened into one string by WaterfallSerializer; without one the key
        // is skipped.
        putIfValid(map, "waterfall", maxAd.getWaterfall() != null
                ? WaterfallSerializer.serialize(maxAd.getWaterfall())
                : null);
        return MapsKt.build(map);
    }

    /**
     * Skips null, empty and whitespace-only values, so a key is absent rather than mapped to blank
     * text. A valid value overwrites an existing entry for the same key.
     */
    public static final void putIfValid(Map<String, String> map, String key, String value) {
        if (value != null && !StringsKt.isBlank(value)) {
            map.put(key, value);
        }
    }

}
