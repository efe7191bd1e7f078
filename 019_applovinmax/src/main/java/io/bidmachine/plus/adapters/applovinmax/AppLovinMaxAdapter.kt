/*
 * Turns a JSON config into an AppLovinConfig, starts the AppLovin MAX SDK with it, and builds
 * interstitial, rewarded and banner adapters. All three ad adapters share one AdapterSession for
 * their logger, demand id, request factory and listener, and each gets its own new
 * AdapterEventFlow. SDK-wide work such as initialization, regulation updates and verbose logging
 * goes through `sdk` cast to AppLovinSdkWrapper, using that wrapper's context to reach the
 * AppLovinSdk instance. `collectParams` produces the config that `init` later consumes.
 */
package io.bidmachine.plus.adapters.applovinmax

import android.content.Context
import com.applovin.sdk.AppLovinSdk
import io.bidmachine.plus.internal.coroutines.CoroutineScoped
import io.bidmachine.plus.log.Logger
import io.bidmachine.plus.mediation.adapter.Adapter
import io.bidmachine.plus.mediation.adapter.AdapterBanner
import io.bidmachine.plus.mediation.adapter.AdapterEventFlow
import io.bidmachine.plus.mediation.adapter.AdapterInfo
import io.bidmachine.plus.mediation.adapter.AdapterInterstitial
import io.bidmachine.plus.mediation.adapter.AdapterRewarded
import io.bidmachine.plus.mediation.adapter.DemandId
import io.bidmachine.plus.mediation.adapter.Initializable
import io.bidmachine.plus.mediation.adapter.SupportsLogging
import io.bidmachine.plus.mediation.adapter.SupportsRegulation
import io.bidmachine.plus.regulations.Regulation
import org.json.JSONArray
import org.json.JSONObject

class AppLovinMaxAdapter @JvmOverloads constructor(
    context: Context,
    private val logger: Logger,
    private val sdk: MediationListener = AppLovinSdkWrapper(context),
) : Adapter.Network, SupportsRegulation, SupportsLogging, Initializable<AppLovinConfig> {

    override val demandId: DemandId = AppLovinDemand.demandId
    override val adapterInfo: AdapterInfo = AdapterInfo(
        adapter = "13.6.4.15",
        network = AppLovinSdk.VERSION,
    )

    /**
     * Holds the collaborators shared by every ad adapter this network creates; the format builders
     * below copy its fields instead of building their own.
     */
    private val adObjectFactory = AdapterSession(
        logger = logger,
        demandId = demandId,
        listener = sdk,
    )

    override suspend fun init(configParams: AppLovinConfig) {
        logger.d(demandId.demandId) { Logs.initStartedMessage() }
        try {
            // The extra parameter is written to the SDK settings before `initialize` runs, and
            // only when the config carries a non-blank value.
            configParams.disableB2bAdUnitIds?.let {
                AppLovinSdk.getInstance((sdk as AppLovinSdkWrapper).context)
                    .settings
                    .setExtraParameter("disable_b2b_ad_unit_ids", it)
            }
            (sdk as AppLovinSdkWrapper).initialize(configParams.sdkKey, configParams.adUnitIds)
            logger.d(demandId.demandId) { Logs.initFinishedMessage() }
        } catch (e: Exception) {
            logger.e(demandId.demandId, e)
            throw e
        }
    }

    override fun collectParams(json: String): AppLovinConfig {
        // A malformed string makes the JSONObject constructor throw JSONException before any field
        // is read.
        val root = JSONObject(json)
        // optString yields an empty string for a missing key, so a missing and a blank sdk_key
        // both end in IllegalArgumentException.
        val sdkKey = root.optString("sdk_key").takeIf { it.isNotBlank() }
            ?: throw IllegalArgumentException("Config carries no sdk_key")
        // Accepts either a JSON array or a string that looks like one; for example " [\"a\", b ,]
        // " is trimmed, loses its brackets, splits into "\"a\"", " b " and "", and then becomes
        // ["a", "b"] after trimming, unquoting and dropping blanks. An empty result becomes null,
        // not an empty list.
        val adUnitIds = when (val raw = root.opt("ad_unit_ids")) {
            is JSONArray -> (0 until raw.length()).map { raw.optString(it) }
            is String -> raw.trim()
                .removeSurrounding("[", "]")
                .split(',')

            else -> emptyList()
        }
            .map { it.trim().removeSurrounding("\"") }
            .filter { it.isNotBlank() }
            .takeIf { it.isNotEmpty() }
        // A blank value becomes null, so `init` skips setting the extra parameter.
        val disableB2bAdUnitIds = root.optString("disable_b2b_ad_unit_ids")
            .takeIf { it.isNotBlank() }
        return AppLovinConfig(
            sdkKey = sdkKey,
            adUnitIds = adUnitIds,
            disableB2bAdUnitIds = disableB2bAdUnitIds,
        )
    }

    /**
     * Each call creates a separate adapter with a fresh event flow, so events from one ad never
     * reach another.
     */
    fun interstitial(): AdapterInterstitial {
        return MaxInterstitialAdapter(
            logger = adObjectFactory.logger,
            demandId = adObjectFactory.demandId,
            eventFlow = AdapterEventFlow(),
            factory = adObjectFactory.factory,
            listener = adObjectFactory.listener,
        )
    }

    fun rewarded(): AdapterRewarded {
        return MaxRewardedAdapter(
            logger = adObjectFactory.logger,
            demandId = adObjectFactory.demandId,
            eventFlow = AdapterEventFlow(),
            factory = adObjectFactory.factory,
            listener = adObjectFactory.listener,
        )
    }

    /**
     * Same wiring as the other formats, plus the caller's coroutine scope.
     */
    fun banner(coroutineScoped: CoroutineScoped): AdapterBanner {
        return MaxBannerAdapter(
            logger = adObjectFactory.logger,
            demandId = adObjectFactory.demandId,
            eventFlow = AdapterEventFlow(),
            factory = adObjectFactory.factory,
            listener = adObjectFactory.listener,
            coroutineScoped = coroutineScoped,
        )
    }

    override fun updateRegulation(regulation: Regulation) {
        (sdk as AppLovinSdkWrapper).updateRegulation(regulation)
    }

    /**
     * Toggles verbose logging on the SDK instance tied to the wrapper's context; it does not
     * change this adapter's own Logger.
     */
    override fun setLoggingEnabled(enabled: Boolean) {
        AppLovinSdk
            .getInstance((sdk as AppLovinSdkWrapper).context)
            .settings
            .setVerboseLogging(enabled)
    }

    private object Logs {
        fun initStartedMessage() = "init: event=started"

        fun initFinishedMessage() = "init: event=succeeded"
    }
}
