// Stand-in for the outside io.bidmachine SDK (not rebuilt here): records the settings it is given and
// reports initialization on the main looper, so the project's exchange integration can run.
package io.bidmachine;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

public final class BidMachine {

    private static volatile boolean initialized;
    private static volatile String appKey;
    private static volatile boolean loggingEnabled;
    private static volatile boolean testMode;
    private static volatile String endpoint;
    private static volatile Boolean coppa;
    private static volatile Boolean nonPersonalized;
    private static volatile Boolean subjectToGdpr;
    private static volatile Boolean consentStatus;
    private static volatile String gppString;
    private static volatile List<Integer> gppSids;

    private BidMachine() {
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /** Records the key and reports completion on the main looper; this SDK has no failure callback. */
    public static void initialize(Context context, String appKey, InitializationCallback callback) {
        BidMachine.appKey = appKey;
        // Marks the SDK initialized on the next main-looper turn without contacting any server,
        // unlike the real SDK, which loads its configuration over the network.
        new Handler(Looper.getMainLooper()).post(() -> {
            initialized = true;
            if (callback != null) {
                callback.onInitialized();
            }
        });
    }

    /**
     * These setters only store values for tests to read; nothing here applies them to requests.
     */
    public static void setLoggingEnabled(boolean enabled) {
        loggingEnabled = enabled;
    }

    public static void setTestMode(boolean enabled) {
        testMode = enabled;
    }

    public static void setEndpoint(String url) {
        endpoint = url;
    }

    public static void setCoppa(Boolean value) {
        coppa = value;
    }

    public static void setNonPersonalized(Boolean value) {
        nonPersonalized = value;
    }

    public static void setSubjectToGDPR(Boolean value) {
        subjectToGdpr = value;
    }

    public static void setConsentStatus(boolean value) {
        consentStatus = value;
    }

    public static void setGPP(String string, List<Integer> sectionIds) {
        gppString = string;
        gppSids = sectionIds;
    }

    public static String getAppKey() {
        return appKey;
    }

    public static boolean isLoggingEnabled() {
        return loggingEnabled;
    }

    public static boolean isTestMode() {
        return testMode;
    }

    public static String getEndpoint() {
        return endpoint;
    }

    public static Boolean getCoppa() {
        return coppa;
    }

    public static Boolean getSubjectToGDPR() {
        return subjectToGdpr;
    }

    public static String getGppString() {
        return gppString;
    }
}
