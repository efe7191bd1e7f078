/*
 * Turns an auction AdUnit into the LoadParams for a myTarget load. The slot id and an optional
 * mediation string come from the unit's extra JSON, and a bid id is required only for RTB units. A
 * FilledAd is also built from the myTarget demand id and the unit's price floor.
 */
package io.bidmachine.plus.adapters.mytarget;

import io.bidmachine.plus.RevenuePrecision;
import io.bidmachine.plus.mediation.ads.FilledAd;
import io.bidmachine.plus.mediation.auction.models.AdUnit;
import io.bidmachine.plus.mediation.stats.models.BidType;

import kotlin.NoWhenBranchMatchedException;
import kotlin.collections.MapsKt;
import kotlin.text.StringsKt;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AdUnitMapper {

    /**
     * Throws IllegalArgumentException when extra is missing or an RTB unit has no non-blank
     * bid_id, and JSONException when slot_id is absent or not an int.
     */
    public static LoadParams buildRequest(AdUnit unit) throws JSONException {
        JSONObject ext = unit.getExtra();
        if (ext == null) {
            throw new IllegalArgumentException("AdUnit " + unit.getUid() + " carries no ext");
        }

        int slotId = ext.getInt("slot_id");

        BidType bidType = unit.getBidType();
        String bidId;
        // CPM units load without a bid id, and any bid type other than CPM or RTB ends in
        // NoWhenBranchMatchedException.
        switch (bidType) {
            case CPM:
                bidId = null;
                break;
            case RTB: {
                JSONObject extra = unit.getExtra();
                bidId = extra != null ? extra.optString("bid_id") : null;
                // A whitespace-only bid_id such as "  " is turned into null so that the check
                // below rejects it.
                if (bidId == null || StringsKt.isBlank(bidId)) {
                    bidId = null;
                }
                if (bidId == null) {
                    throw new IllegalArgumentException("AdUnit " + unit.getUid() + " carries no bid_id");
                }
                break;
            }
            default:
                throw new NoWhenBranchMatchedException();
        }
        JSONObject extra = unit.getExtra();
        String mediationConfig = (extra != null) ? extra.optString("mediation") : null;
        // A blank mediation string is passed on as null rather than as whitespace.
        if (mediationConfig != null && StringsKt.isBlank(mediationConfig)) {
            mediationConfig = null;
        }

        Double pricefloor = unit.getPricefloor();
        // A missing price floor is recorded as 0.0, with Exact revenue precision and no extra
        // attributes.
        FilledAd ad = new FilledAd(
                MyTargetConstants.demandId.getDemandId(),
                (pricefloor != null)
                        ? pricefloor
                        : 0.0,
                null,
                RevenuePrecision.Exact,
                MapsKt.emptyMap());

        return new LoadParams(slotId, bidId, mediationConfig, ad);
    }
}
