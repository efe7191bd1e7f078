// Stand-in for the AppLovin SDK (an outside ad SDK, not rebuilt here): the privacy flags, recorded as
// set (null while never set).
package com.applovin.sdk;

public final class AppLovinPrivacySettings {

    private static volatile Boolean hasUserConsent;
    private static volatile Boolean doNotSell;

    private AppLovinPrivacySettings() {
    }

    public static void setHasUserConsent(boolean consent) {
        hasUserConsent = consent;
    }

    public static void setDoNotSell(boolean value) {
        doNotSell = value;
    }

    public static Boolean hasUserConsent() {
        return hasUserConsent;
    }

    public static Boolean isDoNotSell() {
        return doNotSell;
    }
}
