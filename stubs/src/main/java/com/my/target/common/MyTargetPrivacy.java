// Stand-in for the myTarget SDK (com.my.target), an outside ad SDK not rebuilt here: records the
// privacy signals it is given (null until set).
package com.my.target.common;

public final class MyTargetPrivacy {

    private static volatile Boolean userAgeRestricted;
    private static volatile Boolean userConsent;
    private static volatile Boolean ccpaUserConsent;

    private MyTargetPrivacy() {
    }

    public static void setUserAgeRestricted(boolean restricted) {
        userAgeRestricted = restricted;
    }

    public static void setUserConsent(boolean consent) {
        userConsent = consent;
    }

    public static void setCcpaUserConsent(boolean consent) {
        ccpaUserConsent = consent;
    }

    public static Boolean getUserAgeRestricted() {
        return userAgeRestricted;
    }

    public static Boolean getUserConsent() {
        return userConsent;
    }

    public static Boolean getCcpaUserConsent() {
        return ccpaUserConsent;
    }
}
