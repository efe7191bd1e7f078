package io.bidmachine.plus.unity;

import android.app.Activity;

/**
 * ActivityUtils provides utility methods for common activity state checks.
 */
public abstract class ActivityUtils {

    /**
     * Checks if the given [Activity] is neither destroyed nor finishing.
     *
     * @param activity the Activity to check
     * @return `true` if the Activity is alive, `false` otherwise.
     */
    public static boolean isActivityAlive(final Activity activity) {
        // The destroyed check comes first, and both flags must be clear, so an activity that is
        // finishing but not yet destroyed counts as not alive.
        return !activity.isDestroyed() && !activity.isFinishing();
    }

}
