/*
 * Pairs an Android Context with a Logger so both travel as one value; both are stored exactly as
 * given.
 */
package io.bidmachine.plus.mediation;

import android.content.Context;

import io.bidmachine.plus.log.Logger;

public final class MediationContext {
    public final Context context;
    public final Logger logger;

    public MediationContext(Context context, Logger logger) {
        this.context = context;
        this.logger = logger;
    }
}
