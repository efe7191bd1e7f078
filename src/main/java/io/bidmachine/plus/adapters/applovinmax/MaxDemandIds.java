/*
 * Holds the single DemandId, named "max", that identifies this network's demand.
 */
package io.bidmachine.plus.adapters.applovinmax;

import io.bidmachine.plus.mediation.adapter.DemandId;

public abstract class MaxDemandIds {
    public static final DemandId maxDemand = new DemandId("max");
}
