/*
 * Maps each BannerState ordinal onto one of five coarse event names and emits the name as a debug
 * line through the given TagLogger.
 */
package io.bidmachine.plus.mediation;

import io.bidmachine.plus.internal.log.TagLogger;

import kotlin.NoWhenBranchMatchedException;

/**
 * Logs banner states under the "DorraLin" tag.
 */
public abstract class BannerLifecycleLogger {

    public static final String bannerMessage(String s) {
        return "banner: event=" + s;
    }

    /**
     * Ordinals 0, 1 and 3 become not_loaded, and 4 and 5 become shown. An ordinal above 7 throws
     * NoWhenBranchMatchedException, so each new BannerState constant needs a case here.
     */
    public static void logLifecycle(BannerState bannerState, TagLogger tagLogger) {
        String str;
        switch (bannerState.ordinal()) {
            case 0:
            case 1:
            case 3:
                str = "not_loaded";
                break;
            case 2:
                str = "loaded";
                break;
            case 4:
            case 5:
                str = "shown";
                break;
            case 6:
                str = "show_failed";
                break;
            case 7:
                str = "destroyed";
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }

        // The message is passed as a lambda, so building the string is left to the logger.
        tagLogger.d("DorraLin", () -> bannerMessage(str));
    }
}
