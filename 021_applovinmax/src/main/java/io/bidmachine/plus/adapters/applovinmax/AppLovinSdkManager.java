/*
 * Wraps the AppLovin SDK behind the adapter interface: it toggles verbose logging, pushes CCPA
 * state into AppLovin privacy settings, and starts the SDK with a MAX-mediated configuration.
 * Logging and initialization both fetch the SDK instance from the stored context.
 */
package io.bidmachine.plus.adapters.applovinmax;

import android.content.Context;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkInitializationConfiguration;

import io.bidmachine.plus.regulations.Regulation;

import java.util.List;

public final class AppLovinSdkManager implements AppLovinSdkAdapter {
    public final Context context;

    public AppLovinSdkManager(Context context) {
        this.context = context;
    }

    @Override
    public void setLoggingEnabled(boolean loggingEnabled) {
        AppLovinSdk.getInstance(context).getSettings().setVerboseLogging(loggingEnabled);
    }

    @Override
    public void updateRegulation(Regulation regulation) {
        // Do-not-sell is written only when CCPA applies, so otherwise any earlier value stays;
        // with consent true it becomes false, and without consent it becomes true.
        if (regulation.getCcpaApplies()) {
            AppLovinPrivacySettings.setDoNotSell(!regulation.getHasCcpaConsent());
        }
    }

    @Override
    public void initialize(String sdkKey, List<String> adUnitIds) {
        AppLovinSdkInitializationConfiguration.Builder builder =
                AppLovinSdkInitializationConfiguration
                        .builder(sdkKey)
                        .setMediationProvider("max")
                        .setExceptionHandlerEnabled(false);
        // A null list leaves ad unit ids unset on the builder instead of passing null.
        if (adUnitIds != null) {
            builder.setAdUnitIds(adUnitIds);
        }
        AppLovinSdkInitializationConfiguration configuration = builder.build();

        // The completion callback is a method reference to the static no-op below.
        AppLovinSdk.getInstance(context).initialize(configuration, AppLovinSdkManager::onSdkInitialized);
    }

    // Initialization result is not used.
    public static final void onSdkInitialized(AppLovinSdkConfiguration configuration) {
    }
}
