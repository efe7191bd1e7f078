package io.bidmachine.plus.mediation;

import android.content.Context;

import io.bidmachine.plus.log.Logger;

/**
 * Per-ad context: Android Context and a logger.
 */
public final class AdContext {
    /** Android context for the ad. */
    public final Context context;

    /** Logger for the ad. */
    public final Logger logger;

    /**
     * Holds the Android context and logger for a single ad.
     */
    public AdContext(Context context, Logger logger) {
        this.context = context;
        this.logger = logger;
    }
}
