/*
 * Defines one shared DemandId constant with the id "max".
 */
package io.bidmachine.plus.adapters.applovinmax;

import io.bidmachine.plus.mediation.adapter.DemandId;

@SuppressWarnings("WeakerAccess")
public abstract class MaxDemand {

    public static final DemandId maxDemandId = new DemandId("max");

}
