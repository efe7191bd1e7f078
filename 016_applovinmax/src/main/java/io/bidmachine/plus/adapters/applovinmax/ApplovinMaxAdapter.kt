/*
 * Connects the AppLovin MAX SDK to the mediation layer as one network adapter. The host first
 * turns raw JSON config into ApplovinMaxParameters with parseConfigParam, then passes them to
 * init, which suspends until the SDK reports back through SdkInitCallback. Privacy flags go
 * straight to AppLovinPrivacySettings. Each factory call returns a new ad object that shares this
 * adapter's logger and demand id.
 */
package io.bidmachine.plus.adapters.applovinmax

import android.content.Context
import com.applovin.sdk.AppLovinMediationProvider
import com.applovin.sdk.AppLovinPrivacySettings
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkInitializationConfiguration
import io.bidmachine.plus.log.Logger
import io.bidmachine.plus.mediation.adapter.Adapter
import io.bidmachine.plus.mediation.adapter.AdapterAdObject
import io.bidmachine.plus.mediation.adapter.AdapterEventFlow
import io.bidmachine.plus.mediation.adapter.AdapterInfo
import io.bidmachine.plus.mediation.adapter.AdProvider
import io.bidmachine.plus.mediation.adapter.DemandId
import io.bidmachine.plus.mediation.adapter.Initializable
import io.bidmachine.plus.mediation.adapter.SupportsRegulation
import io.bidmachine.plus.mediation.adapter.SupportsTestMode
import io.bidmachine.plus.mediation.regulation.Regulation
import org.json.JSONArray
import org.json.JSONObject
import kotlin.coroutines.suspendCoroutine

internal class ApplovinMaxAdapter(
    private val logger: Logger,
) : Adapter.Network,
    Initializable<ApplovinMaxParameters>,
    AdProvider.Interstitial<MaxFullscreenAuctionParams>,
    AdProvider.Rewarded<MaxFullscreenAuctionParams>,
    AdProvider.Banner<MaxBannerAuctionParams>,
    SupportsTestMode by SupportsTestMode(),
    SupportsRegulation {

    override val demandId: DemandId = MaxDemandIds.maxDemand

    override val adapterInfo: AdapterInfo = AdapterInfo(
        adapterVersion = "13.6.4.4",
        libraryVersion = AppLovinSdkVersion.version,
    )

    /**
     * Fails with IllegalArgumentException when sdk_key is missing or blank. ad_unit_ids may be a
     * JSON array or a string holding a list. For example, the string ["a", "b"] loses its
     * brackets, is split on commas, and each piece is trimmed and unquoted, giving the list a, b.
     */
    override fun parseConfigParam(sourceJson: String): ApplovinMaxParameters {
        val json = JSONObject(sourceJson)
        val sdkKey = json.optString("sdk_key").takeIf { it.isNotBlank() }
            ?: throw IllegalArgumentException("Config carries no sdk_key")
        // Blank entries are dropped and an empty result becomes null, so init then leaves the
        // SDK's ad unit list unset; a missing or other-typed node also ends as null.
        val adUnitIds = when (val node = json.opt("ad_unit_ids")) {
            is JSONArray -> List(node.length()) { node.optString(it) }
            is String    -> node.trim().removeSurrounding("[", "]")
                                .split(',')
            else         -> emptyList()
        }
            .map { it.trim().removeSurrounding("\"") }
            .filter { it.isNotBlank() }
            .takeIf { it.isNotEmpty() }
        val disableB2bAdUnitIds = json.optString("disable_b2b_ad_unit_ids").takeIf { it.isNotBlank() }
        return ApplovinMaxParameters(
            sdkKey = sdkKey,
            adUnitIds = adUnitIds,
            disableB2bAdUnitIds = disableB2bAdUnitIds,
        )
    }

    /**
     * The coroutine stays suspended until SdkInitCallback resumes cont. Verbose logging follows
     * isTestMode from the SupportsTestMode delegate. It and the b2b extra parameter are set on the
     * SDK instance before initialize is called.
     */
    override suspend fun init(context: Context, configParams: ApplovinMaxParameters): Unit =
        suspendCoroutine { cont ->
            val initConfigBuilder = AppLovinSdkInitializationConfiguration
                .builder(configParams.sdkKey)
                .setMediationProvider(AppLovinMediationProvider.MAX)
                .setExceptionHandlerEnabled(false)
            configParams.adUnitIds?.let(initConfigBuilder::setAdUnitIds)
            val initConfig = initConfigBuilder.build()
            val sdk = AppLovinSdk.getInstance(context)
            sdk.settings.setVerboseLogging(isTestMode)
            configParams.disableB2bAdUnitIds?.let {
                sdk.settings.setExtraParameter("disable_b2b_ad_unit_ids", it)
            }
            sdk.initialize(initConfig, SdkInitCallback(cont))
        }

    /**
     * Each flag is written only when its regulation applies, so otherwise the SDK keeps whatever
     * value it had. CCPA is inverted: consent true sets do-not-sell false.
     */
    override fun updateRegulation(regulation: Regulation) {
        if (regulation.gdprApplies) {
            AppLovinPrivacySettings.setHasUserConsent(regulation.hasGdprConsent)
        }
        if (regulation.ccpaApplies) {
            AppLovinPrivacySettings.setDoNotSell(!regulation.hasCcpaConsent)
        }
    }

    /**
     * Every call builds a new object with a new AdapterEventFlow, so no two ad objects share an
     * event flow.
     */
    override fun interstitial(): AdapterAdObject.Interstitial<MaxFullscreenAuctionParams> =
        MaxInterstitialAdObject(
            logger = logger,
            demandId = demandId,
            eventFlow = AdapterEventFlow(),
        )

    override fun rewarded(): AdapterAdObject.Rewarded<MaxFullscreenAuctionParams> =
        MaxRewardedAdObject(
            logger = logger,
            demandId = demandId,
            eventFlow = AdapterEventFlow(),
        )

    override fun banner(): AdapterAdObject.Banner<MaxBannerAuctionParams> =
        ApplovinMaxBanner(
            logger = logger,
            demandId = demandId,
            eventFlow = AdapterEventFlow(),
        )
}
