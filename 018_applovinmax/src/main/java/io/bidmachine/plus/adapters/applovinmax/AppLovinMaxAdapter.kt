/*
 * Connects the mediation layer to AppLovin MAX. collectParams turns a JSON config into
 * AppLovinMaxParameters, and init pushes the optional b2b setting into AppLovin settings before it
 * initializes the SDK wrapper. The interstitial, rewarded and banner calls hand out fresh ad
 * objects from one shared factory. The sdk object feeds that factory, and through the
 * AppLovinMaxCredentials type it also supplies the Android context used for AppLovin settings,
 * regulation and logging. init consumes what collectParams returns, so collectParams runs first.
 */
package io.bidmachine.plus.adapters.applovinmax

import android.content.Context
import com.applovin.sdk.AppLovinSdk
import io.bidmachine.plus.adapters.base.optNonBlankString
import io.bidmachine.plus.internal.coroutines.CoroutineScoped
import io.bidmachine.plus.log.Logger
import io.bidmachine.plus.mediation.adapter.Adapter
import io.bidmachine.plus.mediation.adapter.AdapterInfo
import io.bidmachine.plus.mediation.adapter.DemandBannerAdObject
import io.bidmachine.plus.mediation.adapter.DemandId
import io.bidmachine.plus.mediation.adapter.DemandInterstitialAdObject
import io.bidmachine.plus.mediation.adapter.DemandRewardedAdObject
import io.bidmachine.plus.mediation.adapter.Initializable
import io.bidmachine.plus.mediation.adapter.InstanceLimit
import io.bidmachine.plus.mediation.adapter.SupportsLogging
import io.bidmachine.plus.mediation.adapter.SupportsRegulation
import io.bidmachine.plus.mediation.ads.AdType
import io.bidmachine.plus.mediation.auction.models.AdUnit
import io.bidmachine.plus.regulations.Regulation
import org.json.JSONArray
import org.json.JSONObject

/**
 * A single network adapter for **AppLovin MAX** covering interstitial, rewarded and banner ads.
 */
class AppLovinMaxAdapter @JvmOverloads constructor(
    context: Context,
    private val logger: Logger,
    private val sdk: AppLovinMaxSdk = AppLovinMaxCredentials(context),
) : Adapter.Network,
    SupportsRegulation,
    SupportsLogging,
    Initializable<AppLovinMaxParameters> {

    override val demandId: DemandId = MaxConstants.DEMAND_ID
    override val adapterInfo = AdapterInfo(
        "13.6.4.21",
        AppLovinSdk.VERSION,
    )

    /**
     * Built once with the constructor's logger, demand ID and sdk, so every ad object handed out
     * below shares them.
     */
    private val adObjectFactory = AppLovinMaxAdObjectFactory(logger, demandId, sdk, AppLovinMaxDefaults)

    override suspend fun init(configParams: AppLovinMaxParameters) {
        logger.d(demandId.demandId) { "init: event=started" }
        // The extra parameter is written before sdk.initialize, so it is already in AppLovin
        // settings when the SDK starts; with no value the setting is left untouched.
        configParams.disableB2bAdUnitIds?.let { disableB2bAdUnitIds ->
            val context = (sdk as AppLovinMaxCredentials).context
            AppLovinSdk.getInstance(context).settings
                .setExtraParameter("disable_b2b_ad_unit_ids", disableB2bAdUnitIds)
        }
        sdk.initialize(configParams.sdkKey, configParams.adUnitIds)
        logger.d(demandId.demandId) { "init: event=succeeded" }
    }

    /**
     * Throws on malformed JSON or on a missing or blank sdk_key. ad_unit_ids may be a JSON array
     * or a string: the string ["a", "b"] loses its brackets, is split on commas, and each part is
     * trimmed and unquoted, giving a and b.
     */
    override fun collectParams(json: String): AppLovinMaxParameters {
        val params = JSONObject(json)
        val sdkKey = params.optNonBlankString("sdk_key")
            ?: throw IllegalArgumentException("Config carries no sdk_key")
        // Blank entries are dropped and an empty result becomes null rather than an empty list, so
        // adUnitIds is either null or non-empty.
        val adUnitIds = when (val rawAdUnitIds = params.opt("ad_unit_ids")) {
            is JSONArray -> List(rawAdUnitIds.length()) { index ->
                rawAdUnitIds.optString(index)
            }
            is String -> rawAdUnitIds.trim().removeSurrounding("[", "]").split(',')
            else -> emptyList()
        }
            .map { value -> value.trim().removeSurrounding("\"") }
            .filterNot { value -> value.isBlank() }
            .takeIf { values -> values.isNotEmpty() }
        val disableB2bAdUnitIds = params.optNonBlankString("disable_b2b_ad_unit_ids")
        return AppLovinMaxParameters(sdkKey, adUnitIds, disableB2bAdUnitIds)
    }

    override fun interstitial(): DemandInterstitialAdObject = adObjectFactory.interstitial()

    override fun rewarded(): DemandRewardedAdObject = adObjectFactory.rewarded()

    override fun banner(coroutineScoped: CoroutineScoped): DemandBannerAdObject =
        adObjectFactory.banner(coroutineScoped)

    /**
     * Returns a limit only for rewarded placements whose unit extra carries a non-blank
     * ad_unit_id; every other case yields null, meaning no limit.
     */
    override fun instanceLimit(adType: AdType, adUnit: AdUnit): InstanceLimit? {
        // Only rewarded placements are limited, to one instance per ad unit ID.
        if (adType is AdType.Rewarded) {
            return adUnit.extra.optNonBlankString("ad_unit_id")?.let { adUnitId ->
                InstanceLimit(adUnitId = adUnitId, limit = 1)
            }
        }
        return null
    }

    override fun updateRegulation(regulation: Regulation) {
        (sdk as AppLovinMaxCredentials).updateRegulation(regulation)
    }

    /**
     * Toggles AppLovin's verbose logging on the SDK instance for the credentials' context.
     */
    override fun setLoggingEnabled(enabled: Boolean) {
        val context = (sdk as AppLovinMaxCredentials).context
        AppLovinSdk.getInstance(context).settings.setVerboseLogging(enabled)
    }
}
