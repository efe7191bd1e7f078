/*
 * Adapts a BidMachine banner to the mediation layer's banner ad object. load gathers custom,
 * previous-eCPM and targeting parameters from the ad unit into a BannerLoadParams, emits a Load
 * event, then launches a BannerLoadCoroutine in the injected scope. That inner object starts
 * loading as soon as it is built, and its callbacks write back into this instance's bannerRequest,
 * bannerView and currentSize. Win and loss notices go to whichever bannerRequest the coroutine
 * recorded, so they do nothing before onBannerLoad runs. The destroyed flag keeps a late load
 * result from being stored after destroy.
 */
package io.bidmachine.plus.adapters.bidmachine

import android.view.View
import io.bidmachine.CustomParams
import io.bidmachine.banner.BannerRequest
import io.bidmachine.banner.BannerView
import io.bidmachine.plus.BannerAdSize
import io.bidmachine.plus.BidMachineError
import io.bidmachine.plus.adapters.base.optNonBlankString
import io.bidmachine.plus.ads.AdWinLossNotifier
import io.bidmachine.plus.internal.coroutines.CoroutineScoped
import io.bidmachine.plus.internal.log.TagLogger
import io.bidmachine.plus.internal.log.identityTag
import io.bidmachine.plus.log.Logger
import io.bidmachine.plus.mediation.adapter.AdLoadContext
import io.bidmachine.plus.mediation.adapter.AdapterEvent
import io.bidmachine.plus.mediation.adapter.AdapterEventFlow
import io.bidmachine.plus.mediation.adapter.DemandBannerAdObject
import io.bidmachine.plus.mediation.adapter.DemandId
import kotlinx.coroutines.launch
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

internal class BidMachineBannerAd(
    logger: Logger,
    private val demandId: DemandId,
    private val eventFlow: AdapterEventFlow,
    private val previousEcpmParams: PreviousEcpmParams,
    private val coroutineScoped: CoroutineScoped
) : DemandBannerAdObject, AdWinLossNotifier, AdapterEventFlow by eventFlow {

    private val tagLogger = TagLogger(identityTag("BidMachineBanner"), logger)

    /**
     * Set by onBannerLoad in the load coroutine and cleared by destroy or cancellation; null until
     * the request exists.
     */
    private var bannerRequest: BannerRequest? = null
    private var bannerView: BannerView? = null
    /**
     * Set only by destroy and checked in onBannerLoaded, so a banner arriving after destroy is
     * neither stored nor reported.
     */
    private val destroyed = AtomicBoolean(false)
    /**
     * Holds the requested size only after a successful load, so size reads null before that.
     */
    private val currentSize = AtomicReference<BannerAdSize>(null)

    /**
     * False until a banner has loaded and been stored, and again after destroy clears it.
     */
    override val canShow: Boolean
        get() = bannerView?.canShow() ?: false

    override val view: View?
        get() = bannerView

    override val size: BannerAdSize?
        get() = currentSize.get()

    override fun load(context: AdLoadContext) {
        val extras = context.adUnit.extra
        val adContext = context.context.applicationContext
        val bannerSize = context.bannerSize
        val adUnit = context.adUnit
        // mediation_mode is always added; then each key of custom_parameters is copied, and keys
        // for which optNonBlankString yields null are skipped.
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
        val loadParams = BannerLoadParams(
            adUnit,
            adContext,
            bannerSize,
            customParams,
            previousEcpmParams,
            targetingParams,
            payload,
            placementId
        )
        tagLogger.d { "load: event=started params=$loadParams" }
        // Load is emitted before the asynchronous work starts, so listeners see it even when the
        // load later fails.
        emitEvent(AdapterEvent.Load)
        // The coroutine object is built only for the load its init block starts; no reference to
        // it is kept.
        coroutineScoped.scope.launch {
            BannerLoadCoroutine(loadParams)
        }
    }

    override fun notifyLoss(winnerEcpm: Double, winnerNetworkName: String?) {
        tagLogger.d { "loss: event=notified winnerEcpm=$winnerEcpm networkName=$winnerNetworkName" }
        // The SDK call takes the network name first and the eCPM second, the reverse of this
        // method's parameters.
        bannerRequest?.notifyMediationLoss(winnerNetworkName, winnerEcpm)
    }

    override fun notifyWin() {
        tagLogger.d { "win: event=notified" }
        bannerRequest?.notifyMediationWin()
    }

    /**
     * The flag is set before anything is released, so an onBannerLoaded arriving afterwards
     * returns early; the listener is detached before the view is destroyed.
     */
    override fun destroy() {
        tagLogger.d { "destroy: event=started" }
        destroyed.set(true)
        bannerRequest?.destroy()
        bannerRequest = null
        bannerView?.setListener(null)
        bannerView?.destroy()
        bannerView = null
    }

    /**
     * Inner class so its callbacks can write the outer ad's request, view and size fields.
     */
    private inner class BannerLoadCoroutine(
        private val loadParams: BannerLoadParams
    ) : AbsBannerLoadCoroutine() {

        init {
            start(loadParams)
        }

        /**
         * Stores the size and view on the outer object, then resumes with a Loaded result wrapping
         * a BidMachineDemandAd built from this ad, the reported eCPM and the network name.
         */
        override fun onBannerLoaded(bannerAd: BannerView, ecpm: Double, networkName: String?) {
            if (destroyed.get()) {
                return
            }
            currentSize.set(loadParams.bannerSize)
            this@BidMachineBannerAd.bannerView = bannerAd
            resume(BannerLoadResult.Loaded(BannerAdObjectProxy(
                BidMachineDemandAd(
                    this@BidMachineBannerAd,
                    demandId,
                    ecpm,
                    networkName,
                    DemandAdObjectProxy.Format.Banner
                )
            )))
        }

        override fun onBannerLoad(bannerRequest: BannerRequest) {
            // Recorded here so that win, loss, destroy and cancellation can reach the request.
            this@BidMachineBannerAd.bannerRequest = bannerRequest
        }

        override fun onBannerFailed(cause: BidMachineError) {
            resume(BannerLoadResult.LoadFailed(cause))
        }

        /**
         * Cancels and drops the request; any stored bannerView is left as it is.
         */
        override fun onCancellation() {
            bannerRequest?.cancel()
            bannerRequest = null
        }

    }

}
