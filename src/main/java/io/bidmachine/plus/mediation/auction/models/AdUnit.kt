package io.bidmachine.plus.mediation.auction.models

import io.bidmachine.plus.mediation.stats.models.BidType
import org.json.JSONObject

/**
 * One ad unit a round asks an adapter to load: its demand, its floor and the network's own
 * parameters in [extra].
 */
class AdUnit(
    val id: String,
    val demandId: String,
    val pricefloor: Double?,
    val uid: String,
    type: BidType,
    val tmax: Int,
    extra: String?,
) {
    val bidType: BidType = type
    /**
     * The extra string is parsed once, here; malformed JSON throws from the constructor, and a
     * null string stays null.
     */
    val extra: JSONObject? = extra?.let { JSONObject(it) }

    override fun toString(): String =
        "AdUnit(demandId=$demandId, uid=$uid, bidType=$bidType, pricefloor=$pricefloor, tmax=$tmax, extra=$extra)"
}
