/*
 * Connects the MAX SDK to the mediation layer. parseConfigParam turns the network's JSON config
 * into ApplovinMaxParameters, and init applies those parameters to the SDK through the controller.
 * The three factory methods hand out a new interstitial, rewarded or banner object on each call.
 * Regulation updates go through the controller, while verbose logging is set directly on the SDK
 * instance for the controller's context.
 */
package io.bidmachine.plus.adapters.applovinmax

import android.content.Context
import com.applovin.sdk.AppLovinSdk
import io.bidmachine.plus.log.Logger
import io.bidmachine.plus.mediation.adapter.Adapter
import io.bidmachine.plus.mediation.adapter.AdapterAdObject
import io.bidmachine.plus.mediation.adapter.AdapterEventFlow
import io.bidmachine.plus.mediation.adapter.AdapterInfo
import io.bidmachine.plus.mediation.adapter.AdProvider
import io.bidmachine.plus.mediation.adapter.DemandId
import io.bidmachine.plus.mediation.adapter.Initializable
import io.bidmachine.plus.mediation.adapter.SupportsLogging
import io.bidmachine.plus.mediation.adapter.SupportsRegulation
import io.bidmachine.plus.regulations.Regulation
import kotlin.jvm.JvmOverloads
import org.json.JSONArray
import org.json.JSONObject

/**
 * Applovin MAX adapter entry point.
 */
class ApplovinMaxAdapter @JvmOverloads constructor(
    context: Context,
    private val logger: Logger,
    private val sdk: AppLovinSdkController = AppLovinSdkController(context),
) : Adapter.Network,
    SupportsRegulation,
    SupportsLogging,
    Initializable<ApplovinMaxParameters>,
    AdProvider.Rewarded<MaxFullscreenAuctionParams>,
    AdProvider.Interstitial<MaxFullscreenAuctionParams>,
    AdProvider.Banner<MaxBannerAuctionParams> {

    override val demandId = MaxDemand.maxDemandId

    override val adapterInfo = AdapterInfo(
        adapterVersion = "13.6.4.7",
        sdkVersion = AppLovinSdkInfo.sdkVersion
    )

    /**
     * Sets the optional disable_b2b_ad_unit_ids extra parameter on the SDK settings first, so it
     * is already in place when sdk.initialize runs. Any exception is logged under the demand id
     * and rethrown, so the caller still sees init fail.
     */
    override suspend fun init(configParams: ApplovinMaxParameters) {
        logger.d(demandId.demandId) { "init: event=started" }
        try {
            configParams.disableB2bAdUnitIds?.let { disException ->
                AppLovinSdk.getInstance(sdk.context).settings
                    .setExtraParameter("disable_b2b_ad_unit_ids", disException)
            }
            sdk.initialize(configParams.sdkKey, configParams.adUnitIds)
            logger.d(demandId.demandId) { "init: event=succeeded" }
        } catch (throwable: Exception) {
            logger.e(demandId.demandId, throwable)
            throw throwable
        }
    }

    /**
     * Throws IllegalArgumentException when sdk_key is missing or blank. ad_unit_ids may be a JSON
     * array or a string. The string [ "u1", "u2" ] loses its brackets, is split on commas, and has
     * each piece trimmed and unquoted, giving u1 and u2. Blank entries are dropped, and an empty
     * result becomes null, as does a missing or other-typed value.
     */
    override fun parseConfigParam(json: String): ApplovinMaxParameters {
        val jsonObj = JSONObject(json)
        val sdkKey = jsonObj.optString("sdk_key").takeIf { it.isNotBlank() }
            ?: throw IllegalArgumentException("Config carries no sdk_key")

        val adUnits = when (val units = jsonObj.opt("ad_unit_ids")) {
            is JSONArray -> List(units.length()) { units.optString(it) }
            is String -> units.trim().removeSurrounding("[", "]").split(",")
            else -> emptyList()
        }
            .map { it.trim().removeSurrounding("\"") }
            .filter { it.isNotBlank() }
            .takeIf { it.isNotEmpty() }
        val disException = jsonObj.optString("disable_b2b_ad_unit_ids").takeIf { it.isNotBlank() }
        return ApplovinMaxParameters(sdkKey, adUnits, disException)
    }

    /**
     * Each call builds a new ad object with its own AdapterEventFlow, so separate ad objects never
     * share an event stream.
     */
    override fun interstitial(): AdapterAdObject.Interstitial =
        ApplovinMaxInterstitial(logger, demandId, AdapterEventFlow())

    override fun rewarded(): AdapterAdObject.Rewarded =
        ApplovinMaxRewarded(logger, demandId, AdapterEventFlow())

    override fun banner(): AdapterAdObject.Banner =
        ApplovinMaxBanner(logger, demandId, AdapterEventFlow())

    override fun updateRegulation(regulation: Regulation) {
        sdk.updateRegulation(regulation)
    }

    override fun setLoggingEnabled(enabled: Boolean) {
        AppLovinSdk.getInstance(sdk.context).settings.setVerboseLogging(enabled)
    }
}
