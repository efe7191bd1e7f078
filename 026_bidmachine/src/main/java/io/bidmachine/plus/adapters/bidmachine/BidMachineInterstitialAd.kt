/*
 * Adapts a BidMachine interstitial to the mediation layer. load builds a placement config and an
 * interstitial request from the ad unit's extras and bid type, attaches a
 * BidMachineInterstitialListener, and starts the SDK load inside the same call. The result arrives
 * through that listener, not through a return value. The request and ad are public mutable fields
 * because the listener clears them when the ad closes, and destroy clears them otherwise. Win and
 * loss notices go to the stored request, so they do nothing before load or after the ad has closed
 * or been destroyed.
 */
package io.bidmachine.plus.adapters.bidmachine

import android.app.Activity
import io.bidmachine.AdContentType
import io.bidmachine.AdPlacementConfig
import io.bidmachine.CustomParams
import io.bidmachine.PriceFloorParams
import io.bidmachine.interstitial.InterstitialAd
import io.bidmachine.interstitial.InterstitialRequest
import io.bidmachine.plus.BidMachineError
import io.bidmachine.plus.adapters.base.optNonBlankString
import io.bidmachine.plus.ads.AdWinLossNotifier
import io.bidmachine.plus.internal.log.TagLogger
import io.bidmachine.plus.internal.log.identityTag
import io.bidmachine.plus.log.Logger
import io.bidmachine.plus.mediation.adapter.AdLoadContext
import io.bidmachine.plus.mediation.adapter.AdapterEvent
import io.bidmachine.plus.mediation.adapter.AdapterEventFlow
import io.bidmachine.plus.mediation.adapter.DemandId
import io.bidmachine.plus.mediation.adapter.DemandInterstitialAdObject
import io.bidmachine.plus.mediation.stats.models.BidType

/**
 * demandId and tagLogger are public so the listener can hand them to its base class.
 */
internal class BidMachineInterstitialAd(
    logger: Logger,
    val demandId: DemandId,
    private val eventFlow: AdapterEventFlow,
    private val previousEcpmParams: PreviousEcpmParams
) : DemandInterstitialAdObject, AdWinLossNotifier, AdapterEventFlow by eventFlow {

    val tagLogger = TagLogger(identityTag("BidMachineInterstitial"), logger)

    /**
     * Written by load and cleared either by destroy or by the listener's close handling.
     */
    var interstitialRequest: InterstitialRequest? = null
    var interstitialAd: InterstitialAd? = null

    override val canShow: Boolean
        get() = interstitialAd?.canShow() ?: false

    override fun load(context: AdLoadContext) {
        val extras = context.adUnit.extra
        val contextApp = context.context.applicationContext
        val adUnit = context.adUnit
        val customParams = CustomParams().apply {
            addParam("mediation_mode", "bidon")
            extras?.optJSONObject("custom_parameters")?.let { customParams ->
                customParams.keys().forEach { key ->
                    customParams.optNonBlankString(key)?.let { value ->
                        addParam(key, value)
                    }
                }
            }
        }
        val previousEcpmParams = previousEcpmParams.toMap(context.previousEcpm)
        val targetingParams = TargetingParamsMapper.toTargetingParams(context.adUnit)
        val payload = context.adUnit.extra.optNonBlankString("payload")
        val placementId = context.adUnit.extra.optNonBlankString("placement")
        val loadParams = InterstitialLoadParams(
            adUnit,
            contextApp,
            customParams,
            previousEcpmParams,
            targetingParams,
            payload,
            placementId
        )
        tagLogger.d { "load: event=started params=$loadParams" }
        emitEvent(AdapterEvent.Load)
        // The bid type decides how the request is priced: CPM sets networks and targeting, while
        // RTB needs a payload.
        val bidType = adUnit.bidType
        val interstitialAdConfig = AdPlacementConfig
            .interstitialBuilder(AdContentType.All)
            .apply {
                placementId?.let { placementId ->
                    withPlacementId(placementId)
                }
            }
            .withCustomParams(customParams.addParams(previousEcpmParams))
            .build()
        val interstitialRequestBuilder = InterstitialRequest.Builder(interstitialAdConfig).apply {
            when (bidType) {
                BidType.CPM -> {
                    setNetworks("")
                    setTargetingParams(targetingParams)
                }
                BidType.RTB -> {
                    // The return leaves load itself, not just the apply block, so no ad or
                    // listener is created. Listeners see Load followed by LoadFailed with code
                    // 101.
                    if (payload == null) {
                        val error = BidMachineError(101, "Payload is null for RTB")
                        tagLogger.e { "load: event=failed cause=${error}" }
                        emitEvent(AdapterEvent.LoadFailed(error))
                        return
                    }
                    setBidPayload(payload)
                }
            }
            // Applied for either bid type whenever loadParams has a floor, converted to Double.
            loadParams.priceFloor?.let { priceFloor ->
                setPriceFloorParams(PriceFloorParams().addPriceFloor(priceFloor.toDouble()))
            }
        }
        val interstitialListener = BidMachineInterstitialListener(
            this,
            bidType,
            placementId
        )
        val ad = InterstitialAd(contextApp)
        // The ad is stored and its listener attached before loading, so the listener can reach
        // these fields as soon as callbacks start.
        interstitialAd = ad
        ad.setListener(interstitialListener)
        val request = interstitialRequestBuilder.build()
        interstitialRequest = request
        ad.load(request)
    }

    /**
     * Shows through the held ad and does nothing if load never created one or the ad was already
     * closed or destroyed.
     */
    override fun show(activity: Activity) {
        tagLogger.d { "show: event=started" }
        interstitialAd?.show()
    }

    override fun notifyLoss(winnerEcpm: Double, winnerNetworkName: String?) {
        tagLogger.d { "loss: event=notified winnerEcpm=$winnerEcpm networkName=$winnerNetworkName" }
        interstitialRequest?.notifyMediationLoss(winnerNetworkName, winnerEcpm)
    }

    override fun notifyWin() {
        tagLogger.d { "win: event=notified" }
        interstitialRequest?.notifyMediationWin()
    }

    /**
     * The listener is detached before the ad is destroyed, so it receives no further callbacks.
     */
    override fun destroy() {
        tagLogger.d { "destroy: event=started" }
        interstitialRequest?.destroy()
        interstitialRequest = null
        interstitialAd?.setListener(null)
        interstitialAd?.destroy()
        interstitialAd = null
    }

}
