/*
 * Holds an Android Context and a Logger together so that both can be passed as one value.
 */
package io.bidmachine.plus.mediation;

import android.content.Context;

import io.bidmachine.plus.log.Logger;

public final class AdContext {
    public final Context context;
    public final Logger logger;

    public AdContext(Context context, Logger logger) {
        this.context = context;
        this.logger = logger;
    }
}
