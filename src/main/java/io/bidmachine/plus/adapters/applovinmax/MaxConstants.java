package io.bidmachine.plus.adapters.applovinmax;

import io.bidmachine.plus.mediation.adapter.DemandId;

/**
 * Holds the demand id under which this adapter's ads are reported in mediation.
 */
public abstract class MaxConstants {

    /* Demand id is used to identify the network when using Mediation */
    public static final DemandId demandId = new DemandId("max");

}
