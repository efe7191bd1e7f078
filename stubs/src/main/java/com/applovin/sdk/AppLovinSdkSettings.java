// Stand-in for the AppLovin SDK (an outside ad SDK, not rebuilt here): the SDK settings, recorded as set.
package com.applovin.sdk;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class AppLovinSdkSettings {

    private volatile boolean verboseLogging;
    private final Map<String, String> extraParameters = new ConcurrentHashMap<>();

    AppLovinSdkSettings() {
    }

    public void setVerboseLogging(boolean enabled) {
        verboseLogging = enabled;
    }

    public boolean isVerboseLoggingEnabled() {
        return verboseLogging;
    }

    public void setExtraParameter(String key, String value) {
        if (value == null) {
            extraParameters.remove(key);
        } else {
            extraParameters.put(key, value);
        }
    }

    public Map<String, String> getExtraParameters() {
        return extraParameters;
    }
}
