/*
 * Holds the demand id that AdUnitMapper sets on each FilledAd it builds.
 */
package io.bidmachine.plus.adapters.mytarget;

import io.bidmachine.plus.mediation.adapter.DemandId;

public abstract class MyTargetConstants {
    public static final DemandId demandId = new DemandId("vkads");
}
