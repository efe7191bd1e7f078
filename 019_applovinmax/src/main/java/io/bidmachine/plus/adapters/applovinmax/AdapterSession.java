/*
 * Groups, for one adapter, the logger, demand id and mediation listener it is given, along with a
 * new AdRequestFactory; all four fields are public and final.
 */
package io.bidmachine.plus.adapters.applovinmax;

import io.bidmachine.plus.log.Logger;
import io.bidmachine.plus.mediation.adapter.DemandId;

public final class AdapterSession {
    public final Logger logger;
    public final DemandId demandId;
    public final MediationListener listener;
    public final AdRequestFactory factory;

    public AdapterSession(Logger logger, DemandId demandId, MediationListener listener) {
        this.logger = logger;
        this.demandId = demandId;
        this.listener = listener;
        this.factory = new AdRequestFactory();
    }
}
