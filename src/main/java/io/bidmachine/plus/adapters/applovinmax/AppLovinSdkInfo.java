/*
 * Exposes the linked AppLovin SDK version string as a constant.
 */
package io.bidmachine.plus.adapters.applovinmax;

import com.applovin.sdk.AppLovinSdk;

@SuppressWarnings("WeakerAccess")
public abstract class AppLovinSdkInfo {

    public static final String sdkVersion = AppLovinSdk.VERSION;

}
