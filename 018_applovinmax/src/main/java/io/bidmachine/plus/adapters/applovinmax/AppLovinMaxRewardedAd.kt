/*
 * Loads and shows an AppLovin MAX rewarded ad for one ad unit and reports its lifecycle through
 * the wrapped adapter event flow. Calling load builds the load parameters and emits Load, then
 * startLoad attaches a listener through the load registry and starts the MAX load. The rewardedAd
 * field holds the current ad. Destroy and the terminal failure events clear that field and detach
 * the listeners through the registry.
 */
package io.bidmachine.plus.adapters.applovinmax

import android.app.Activity
import com.applovin.mediation.ads.MaxRewardedAd
import com.applovin.sdk.AppLovinSdk
import io.bidmachine.plus.internal.log.TagLogger
import io.bidmachine.plus.internal.log.identityTag
import io.bidmachine.plus.log.Logger
import io.bidmachine.plus.mediation.adapter.AdLoadContext
import io.bidmachine.plus.mediation.adapter.AdapterEvent
import io.bidmachine.plus.mediation.adapter.AdapterEventFlow
import io.bidmachine.plus.mediation.adapter.DemandId
import io.bidmachine.plus.mediation.adapter.DemandRewardedAdObject
import kotlinx.coroutines.flow.SharedFlow
import java.math.BigDecimal

internal class AppLovinMaxRewardedAd(
    logger: Logger,
    override val demandId: DemandId,
    private val eventFlow: AdapterEventFlow,
    config: AppLovinMaxAdObjectConfig,
    val settings: AppLovinMaxSdk,
    private val dispatcher: LoadRegistry,
) : DemandRewardedAdObject,
    AdapterEventFlow by eventFlow {

    val logger = TagLogger(identityTag("AppLovinMaxRewarded"), logger)

    /**
     * Set by startLoad and cleared by releaseAd; null before the first load and after release.
     */
    var rewardedAd: MaxRewardedAd? = null

    /**
     * False when there is no ad yet, or after release, as well as while MAX has not finished
     * loading.
     */
    override val canShow: Boolean get() = rewardedAd?.isReady ?: false

    override fun load(context: AdLoadContext) {
        val adUnitId = AppLovinMaxAdUnits.adUnitId(context.adUnit)
        val adUnit = context.adUnit
        val extraParameters = AppLovinMaxAdUnits.extraParameters(adUnit)
        // The pricefloor is written out without trailing zeros or exponent notation
        val pricefloorValue = adUnit.pricefloor?.let {
            // Example: a pricefloor of 1.50 gives "1.5", and 1.0E-4 gives "0.0001".
            BigDecimal(it.toString()).stripTrailingZeros().toPlainString()
        }
        // The pair is added to the unit's extra parameters, replacing any entry with the same key;
        // its value is null when the ad unit has no pricefloor.
        val loadParams = AppLovinMaxLoadParams(adUnitId, extraParameters + ("jC7Fp" to pricefloorValue))
        logger.d { loadStartedMessage(loadParams) }
        emitEvent(AdapterEvent.Load)
        startLoad(
            loadParams = loadParams,
            pricefloor = context.pricefloor.takeIf { MaxRewardedAd.getInstance(loadParams.adUnitId).isReady }
        )
    }

    override fun show(activity: Activity) {
        logger.d { showStartedMessage() }
        // Does nothing when no ad is held.
        rewardedAd?.showAd(activity) ?: return
    }

    override fun destroy() {
        logger.d { destroyStartedMessage() }
        releaseAd()
    }

    /**
     * Failure, no-fill and expiry events release the ad and detach its listeners before
     * subscribers receive the event.
     */
    override fun emitEvent(event: AdapterEvent) {
        if (
            event is AdapterEvent.LoadFailed ||
            event is AdapterEvent.NoFill ||
            event is AdapterEvent.ShowFailed ||
            event is AdapterEvent.Expired
        ) {
            releaseAd()
        }
        eventFlow.emitEvent(event)
    }

    fun startLoad(loadParams: AppLovinMaxLoadParams, pricefloor: Double?) {
        val rewardedAd = MaxRewardedAd.getInstance(loadParams.adUnitId)
        val countryCode = AppLovinSdk.getInstance((settings as AppLovinMaxSdkImpl).context).configuration.countryCode
        val listener = AppLovinMaxRewardedListener(this, countryCode, loadParams, pricefloor)
        // Stored before loading so that canShow, show and releaseAd work on this same instance.
        this.rewardedAd = rewardedAd
        dispatcher.update(loadParams.adUnitId, this) {
            setListeners(ad = rewardedAd, listener = listener)
        }
        loadParams.extraParameters.forEach { (key, value) ->
            rewardedAd.setExtraParameter(key, value)
        }
        // Called last, so the listeners and extra parameters are already in place for this load.
        rewardedAd.loadAd()
    }

    private fun releaseAd() {
        val rewardedAd = rewardedAd
        // Cleared first so that canShow turns false at once; a repeated release passes null, which
        // clearListeners ignores.
        this.rewardedAd = null
        dispatcher.remove(this) {
            clearListeners(ad = rewardedAd)
        }
    }

    private companion object {
        private fun loadStartedMessage(m: AppLovinMaxLoadParams) = "load: event=started params=$m"

        private fun setListeners(ad: MaxRewardedAd, listener: AppLovinMaxRewardedListener) {
            ad.setListener(listener)
            ad.setRevenueListener(listener)
            ad.setExpirationListener(listener)
        }

        private fun showStartedMessage() = "show: event=started"

        private fun destroyStartedMessage() = "destroy: event=started"

        private fun clearListeners(ad: MaxRewardedAd?) {
            ad?.setListener(null)
            ad?.setRevenueListener(null)
            ad?.setExpirationListener(null)
        }
    }
}
