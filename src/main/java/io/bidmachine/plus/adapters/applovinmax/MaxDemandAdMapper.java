/*
 * Converts an AppLovin MAX ad into a DemandAd for mediation. Revenue is kept only when it is
 * positive, or when it is zero with a known precision label, and is then multiplied by 1000. Ad
 * details, the country code and a serialized waterfall go into a string map through putIfNotBlank,
 * which is built read-only and passed on with the demand id and the DSP name.
 */
package io.bidmachine.plus.adapters.applovinmax;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdWaterfallInfo;

import io.bidmachine.plus.RevenuePrecision;
import io.bidmachine.plus.mediation.adapter.DemandId;
import io.bidmachine.plus.mediation.ads.DemandAd;

import java.util.Map;
import java.util.Set;

import kotlin.collections.MapsKt;
import kotlin.collections.SetsKt;
import kotlin.text.StringsKt;

public abstract class MaxDemandAdMapper {

    /**
     * A zero revenue counts as a real value only when the ad reports one of these precision
     * labels.
     */
    public static final Set<String> revenuePrecisions =
            SetsKt.setOf(
                    "exact",
                    "publisher_defined",
                    "estimated"
            );

    public static final DemandAd toDemandAd(MaxAd maxAd, DemandId demandId, String countryCode) {
        Double revenue = null;
        Number maybeRevenue = null;
        // A negative revenue, or a zero revenue with an unknown label, leaves revenue null.
        if (maxAd.getRevenue() > 0) {
            maybeRevenue = maxAd.getRevenue();
        } else if (maxAd.getRevenue() == 0 && revenuePrecisions.contains(maxAd.getRevenuePrecision())) {
            maybeRevenue = 0.0;
        }
        if (maybeRevenue != null) {
            // For example, a revenue of 0.0025 becomes 2.5.
            revenue = maybeRevenue.doubleValue() * 1000;
        }
        String sourceDemandId = demandId.getDemandId();
        String dspName = maxAd.getDspName();
        // A blank DSP name is passed on as null, so consumers see either a real name or none.
        if (dspName != null && StringsKt.isBlank(dspName)) {
            dspName = null;
        }
        RevenuePrecision precision;
        // Without a revenue the precision is Unknown, whatever label the ad reports.
        if (revenue == null) {
            precision = RevenuePrecision.Unknown;
        } else {
            String revenuePrecision = maxAd.getRevenuePrecision();
            if (revenuePrecision != null) {
                switch (revenuePrecision) {
                    case "exact": {
                        precision = RevenuePrecision.Exact;
                        break;
                    }
                    // Publisher-defined revenue is treated as exact, the same as "exact".
                    case "publisher_defined": {
                        precision = RevenuePrecision.Exact;
                        break;
                    }
                    case "estimated": {
                        precision = RevenuePrecision.Estimated;
                        break;
                    }
                    default: {
                        precision = RevenuePrecision.Unknown;
                        break;
                    }
                }
            } else {
                precision = RevenuePrecision.Unknown;
            }
        }
        // A missing key in this builder means the value was null or blank; MapsKt.build at the end
        // makes the map read-only.
        Map<String, String> demandData = MapsKt.createMapBuilder();
        putIfNotBlank(demandData, "ad_unit_id", maxAd.getAdUnitId());
        MaxAdFormat maxAdFormat = maxAd.getFormat();
        putIfNotBlank(demandData, "ad_format", maxAdFormat != null ? maxAdFormat.getLabel() : null);
        putIfNotBlank(demandData, "placement", maxAd.getPlacement());
        putIfNotBlank(demandData, "network_name", maxAd.getNetworkName());
        putIfNotBlank(demandData, "network_placement", maxAd.getNetworkPlacement());
        putIfNotBlank(demandData, "creative_id", maxAd.getCreativeId());
        putIfNotBlank(demandData, "ad_review_creative_id", maxAd.getAdReviewCreativeId());
        putIfNotBlank(demandData, "dsp_id", maxAd.getDspId());
        long requestLatencyMillis = maxAd.getRequestLatencyMillis();
        Long maybeRequestLatencyMillis = null;
        // A zero or negative latency is treated as unknown, and the key is left out.
        if (requestLatencyMillis > 0) {
            maybeRequestLatencyMillis = requestLatencyMillis;
        }
        putIfNotBlank(demandData, "request_latency_ms", maybeRequestLatencyMillis == null ? null : String.valueOf(maybeRequestLatencyMillis.longValue()));
        putIfNotBlank(demandData, "country_code", countryCode);
        MaxAdWaterfallInfo maxAdWaterfallInfo = maxAd.getWaterfall();
        // The waterfall is serialized only when present, and a blank serialization is skipped like
        // any other value.
        putIfNotBlank(demandData, "waterfall", maxAdWaterfallInfo == null ? null : WaterfallSerializer.serialize(maxAdWaterfallInfo));
        return new DemandAd(
                sourceDemandId,
                revenue,
                dspName,
                precision,
                MapsKt.build(demandData)
        );
    }

    /**
     * Writes the pair only when the value is non-null and has a non-whitespace character, so empty
     * and whitespace-only strings never reach the map.
     */
    public static final void putIfNotBlank(
            final Map<String, String> map,
            final String key,
            final String maybeValue
    ) {
        if (maybeValue != null && !StringsKt.isBlank(maybeValue)) {
            map.put(key, maybeValue);
        }
    }

}
