/*
 * Holds the ad unit ID, poll parameters and price floor for a full-screen MAX load. It has no
 * activity or size.
 */
package io.bidmachine.plus.adapters.applovinmax;

import io.bidmachine.plus.mediation.auction.models.AdUnit;

import java.util.Map;

public final class FullscreenLoadParams {

    public final String adUnitId;
    public final Map pollParameters;
    public final Double priceFloor;

    public FullscreenLoadParams(
            AdUnit adUnit,
            String adUnitId,
            Map pollParameters
    ) {
        this.adUnitId = adUnitId;
        this.pollParameters = pollParameters;
        // The floor is read from adUnit once; the AdUnit itself is not kept.
        this.priceFloor = adUnit.getPricefloor();
    }

    @Override
    public final String toString() {
        // priceFloor is not part of this text.
        return "FullscreenLoadParams(adUnitId=" + adUnitId
                + ", pollParameters=" + pollParameters
                + ")";
    }

}
