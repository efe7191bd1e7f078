/*
 * Loads and shows one MAX interstitial per load call for the mediation layer. load emits a Load
 * event, then builds a MaxInterstitialAd with a shared listener that reports back through this
 * object's event flow, and starts loading. show and destroy act on whatever ad the last load
 * created. canShow is true only while that ad exists and MAX reports it ready.
 */
package io.bidmachine.plus.adapters.applovinmax

import android.app.Activity
import com.applovin.mediation.ads.MaxInterstitialAd
import com.applovin.sdk.AppLovinSdk
import io.bidmachine.plus.internal.log.TagLogger
import io.bidmachine.plus.internal.log.identityTag
import io.bidmachine.plus.log.Logger
import io.bidmachine.plus.mediation.adapter.AdLoadContext
import io.bidmachine.plus.mediation.adapter.AdapterEvent
import io.bidmachine.plus.mediation.adapter.AdapterEventFlow
import io.bidmachine.plus.mediation.adapter.DemandId
import io.bidmachine.plus.mediation.adapter.DemandInterstitialAdObject
import java.math.BigDecimal

class AppLovinMaxInterstitialAd(
    logger: Logger,
    val demandId: DemandId,
    private val eventFlow: AdapterEventFlow,
    config: AppLovinMaxAdObjectConfig,
    val sdk: AppLovinMaxSdk,
) : DemandInterstitialAdObject, AdapterEventFlow by eventFlow {

    companion object {
        private const val LOAD_LOG_MESSAGE = "load: event=started params="
        private const val SHOW_LOG_MESSAGE = "show: event=started"
        private const val DESTROY_LOG_MESSAGE = "destroy: event=started"
    }

    private val logger = TagLogger(identityTag("AppLovinMaxInterstitial"), logger)
    private var interstitialAd: MaxInterstitialAd? = null

    override val canShow: Boolean
        get() = interstitialAd?.isReady == true

    override fun load(context: AdLoadContext) {
        val adUnit = context.adUnit
        // The auction price floor is forwarded together with the extra parameters.
        val priceFloor = adUnit.pricefloor?.let { pricefloor ->
            BigDecimal(pricefloor.toString()).stripTrailingZeros().toPlainString()
        }
        // The floor string goes through BigDecimal to drop trailing zeros and avoid exponent
        // notation: 2.0 becomes 2, and 1.0E-7 becomes 0.0000001. It is added to the extras under
        // its own key, and it is null when the unit has no floor.
        val fetchParams = AppLovinMaxLoadParams(
            adUnitId(adUnit),
            extraParams(adUnit) + ("jC7Fp" to priceFloor),
        )

        logger.d { "$LOAD_LOG_MESSAGE$fetchParams" }

        emitEvent(AdapterEvent.Load)

        val interstitialListener = AbstractAppLovinMaxListener(
            logger,
            demandId,
            this,
            AppLovinSdk.getInstance(sdk.context).configuration.countryCode,
        )

        // The new ad is stored in the field before loadAd, so canShow, show and destroy reach it
        // while it loads; listeners and extras are set before the load starts.
        val interstitialAd = MaxInterstitialAd(fetchParams.adUnitId).also {
            this.interstitialAd = it
            it.setListener(interstitialListener)
            it.setRevenueListener(interstitialListener)
            it.setExpirationListener(interstitialListener)
            fetchParams.extraParams.forEach { (key, value) ->
                it.setExtraParameter(key, value)
            }
        }
        interstitialAd.loadAd()
    }

    override fun show(activity: Activity) {
        logger.d { SHOW_LOG_MESSAGE }

        // Does nothing when no ad has been loaded or after destroy.
        interstitialAd?.showAd(activity)
    }

    override fun destroy() {
        logger.d { DESTROY_LOG_MESSAGE }

        // Listeners are detached before destroy so no further callbacks reach this object;
        // clearing the field then makes canShow false.
        interstitialAd?.let {
            it.setListener(null)
            it.setRevenueListener(null)
            it.setExpirationListener(null)
            it.destroy()
        }
        interstitialAd = null
    }
}
