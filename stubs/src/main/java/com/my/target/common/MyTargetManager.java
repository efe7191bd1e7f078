// Stand-in for the myTarget SDK (com.my.target), an outside ad SDK not rebuilt here: records the
// init and debug settings it is given and hands out bidder tokens.
package com.my.target.common;

import android.content.Context;

import java.util.concurrent.atomic.AtomicInteger;

public final class MyTargetManager {

    private static final AtomicInteger tokens = new AtomicInteger();
    private static volatile Context initContext;
    private static volatile boolean debugMode;

    private MyTargetManager() {
    }

    public static void initSdk(Context context) {
        initContext = context;
    }

    /** A token for one bid request: the app's package and a running number. */
    public static String getBidderToken(Context context) {
        return context.getPackageName() + ":" + tokens.incrementAndGet();
    }

    public static void setDebugMode(boolean enabled) {
        debugMode = enabled;
    }

    public static boolean isInitialized() {
        return initContext != null;
    }

    public static boolean isDebugMode() {
        return debugMode;
    }
}
