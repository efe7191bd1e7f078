// Stand-in for the myTarget SDK (com.my.target), an outside ad SDK not rebuilt here: the shared
// answer to a load. Slot ids below 1 and bid ids starting with "fail" get no ad.
package com.my.target.ads;

import android.os.Handler;
import android.os.Looper;

import com.my.target.common.models.IAdLoadingError;

final class SlotRequest {

    static final int NO_AD = 1000;

    private SlotRequest() {
    }

    /** Null when the slot (and bid, if any) has an ad, else the error to report. */
    static IAdLoadingError check(int slotId, String bidId) {
        if (slotId <= 0) {
            return error("no ad for slot " + slotId);
        }
        if (bidId != null && bidId.startsWith("fail")) {
            return error("no ad for bid " + bidId);
        }
        return null;
    }

    /** Callbacks arrive on the main looper, after the load call returns. */
    static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }

    private static IAdLoadingError error(String message) {
        return new IAdLoadingError() {
            @Override
            public int getCode() {
                return NO_AD;
            }

            @Override
            public String getMessage() {
                return message;
            }
        };
    }
}
