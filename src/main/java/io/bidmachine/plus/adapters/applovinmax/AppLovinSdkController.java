/*
 * Connects the mediation layer to the AppLovin SDK. Logging changes go to the SDK instance
 * obtained from the stored context. Privacy updates go to the static AppLovinPrivacySettings.
 * initialize starts that instance with "max" as mediation provider and an optional list of ad
 * units to preload. The initialization callback is empty, so callers get no completion signal from
 * this class.
 */
package io.bidmachine.plus.adapters.applovinmax;

import android.content.Context;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkInitializationConfiguration;

import io.bidmachine.plus.regulations.Regulation;

import java.util.List;

public final class AppLovinSdkController implements AppLovinSdkCapabilities {

    public final Context context;

    @SuppressWarnings("WeakerAccess")
    public AppLovinSdkController(Context context) {
        this.context = context;
    }

    @Override
    public final void setLoggingEnabled(boolean loggingEnabled) {
        AppLovinSdk.getInstance(context).getSettings().setVerboseLogging(loggingEnabled);
    }

    @Override
    public final void updateRegulation(Regulation regulation) {
        // Consent is written only when GDPR applies; otherwise the SDK keeps whatever consent
        // value it already had.
        if (regulation.getGdprApplies()) {
            AppLovinPrivacySettings.setHasUserConsent(regulation.getHasGdprConsent());
        }
        if (regulation.getCcpaApplies()) {
            // The SDK takes a do-not-sell flag, the inverse of consent: CCPA consent true sets
            // doNotSell false.
            AppLovinPrivacySettings.setDoNotSell(!regulation.getHasCcpaConsent());
        }
    }

    public final void initialize(
            String sdkKey,
            List<String> preloadUnits) {
        final AppLovinSdkInitializationConfiguration.Builder builder = AppLovinSdkInitializationConfiguration.builder(sdkKey)
                .setMediationProvider("max")
                .setExceptionHandlerEnabled(false);
        // A null list leaves the builder's ad unit setting untouched, so no units are named for
        // preloading.
        if (preloadUnits != null) {
            builder.setAdUnitIds(preloadUnits);
        }
        AppLovinSdkInitializationConfiguration sdkInitConfig = builder.build();
        AppLovinSdk sdk = AppLovinSdk.getInstance(context);
        sdk.initialize(sdkInitConfig, AppLovinSdkController::onSdkInitialized);
    }

    //region Event listeners

    public static final void onSdkInitialized(AppLovinSdkConfiguration configuration) {
    }

    //endregion
}
