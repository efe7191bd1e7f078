// Stand-in for the AppLovin SDK (an outside ad SDK, not rebuilt here): one SDK object per app that
// records its settings and initialization and reports initialization on the main looper.
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class AppLovinSdk {

    public static final String VERSION = "13.0.0-standin";

    private static AppLovinSdk instance;

    private final Context context;
    private final AppLovinSdkSettings settings = new AppLovinSdkSettings();
    private final AppLovinSdkConfiguration configuration;
    private volatile AppLovinSdkInitializationConfiguration initializationConfiguration;
    private volatile boolean initialized;

    private AppLovinSdk(Context context) {
        this.context = context;
        // The country here comes from the device locale; the SDK reports one from its own server.
        this.configuration = new AppLovinSdkConfiguration(
                context.getResources().getConfiguration().getLocales().get(0).getCountry());
    }

    /** The one SDK object of the app the context belongs to. */
    public static synchronized AppLovinSdk getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != app) {
            instance = new AppLovinSdk(app);
        }
        return instance;
    }

    /** The app context of the SDK object, for the views the SDK creates (MaxAdView takes none). */
    public static synchronized Context applicationContext() {
        if (instance == null) {
            throw new IllegalStateException("AppLovinSdk.getInstance was never called");
        }
        return instance.context;
    }

    public AppLovinSdkSettings getSettings() {
        return settings;
    }

    public AppLovinSdkConfiguration getConfiguration() {
        return configuration;
    }

    public void initialize(AppLovinSdkInitializationConfiguration config, SdkInitializationListener listener) {
        initializationConfiguration = config;
        new Handler(Looper.getMainLooper()).post(() -> {
            initialized = true;
            listener.onSdkInitialized(configuration);
        });
    }

    /** The configuration given to initialize, or null before. */
    public AppLovinSdkInitializationConfiguration getInitializationConfiguration() {
        return initializationConfiguration;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }
}
