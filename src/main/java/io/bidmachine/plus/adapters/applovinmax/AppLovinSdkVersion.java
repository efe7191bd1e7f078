/*
 * Exposes the AppLovin SDK's VERSION constant as a static field.
 */
package io.bidmachine.plus.adapters.applovinmax;

import com.applovin.sdk.AppLovinSdk;

public abstract class AppLovinSdkVersion {
    public static final String version = AppLovinSdk.VERSION;
}
