/*
 * Drives one banner slot: load sets the Loading state and asks the banner mediator for an auction,
 * and start binds a fill. Binding a fill replaces the session and current ad, then collects both
 * locally emitted and adapter events through AdapterEventHandler in the loader's scope. Revenue
 * and lifecycle events all pass through dispatchEvent, which ignores everything once the state
 * intent is Destroyed. destroy stops collection and releases the session.
 */
package io.bidmachine.plus.internal.mediation

import android.content.Context
import io.bidmachine.plus.AdState
import io.bidmachine.plus.BannerAdSize
import io.bidmachine.plus.internal.ads.AdLoader
import io.bidmachine.plus.internal.ads.lifecycle.LifecycleEvent
import io.bidmachine.plus.internal.ads.lifecycle.LifecycleEventDispatcher
import io.bidmachine.plus.internal.coroutines.CoroutineScoped
import io.bidmachine.plus.internal.log.TagLogger
import io.bidmachine.plus.mediation.AdMediator
import io.bidmachine.plus.mediation.AdSession
import io.bidmachine.plus.mediation.AnalyticsSink
import io.bidmachine.plus.mediation.BannerMediator
import io.bidmachine.plus.mediation.FillResult
import io.bidmachine.plus.mediation.RevenueTracker
import io.bidmachine.plus.mediation.adapter.AdapterEvent
import io.bidmachine.plus.mediation.adapter.AdapterEventFlow
import io.bidmachine.plus.mediation.ads.AdType
import io.bidmachine.plus.mediation.ads.FilledAd
import io.bidmachine.plus.mediation.auction.AuctionRequest
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.withContext

internal class BannerAdLoader(
    internal val context: Context,
    internal val scope: CoroutineScoped,
    private val logger: TagLogger,
    private val placement: String,
    private val bannerSize: BannerAdSize,
    internal val mediator: AdMediator,
    internal val revenueProcessor: RevenueTracker,
    private val adFactory: AnalyticsSink,
    internal val state: BannerStateController,
    private val eventDispatcher: LifecycleEventDispatcher,
) : AdLoader {
    /**
     * Collection of the current fill's events; cancelled by each new start and by destroy.
     */
    private var job: Job? = null
    internal var session: AdSession? = null
    internal var currentAd: FillResult? = null

    /**
     * replay = 1 lets a Shown emitted before collection begins still reach the collector; start
     * clears it so a previous fill's event is not replayed.
     */
    internal val eventFlow: MutableSharedFlow<AdapterEvent> = MutableSharedFlow(replay = 1)

    init {
        (mediator as BannerMediator).eventListener.set(MediationEventForwarder(this))
    }

    override fun load(placement: String) {
        state.set(AdState.Loading)
        logger.d { "load: event=started" }
        // The request uses the constructor's placement rather than the parameter, with amount 0.0.
        val request = AuctionRequest.Banner(
            context = context,
            amount = 0.0,
            placement = this.placement,
            bannerSize = bannerSize,
        )
        (mediator as BannerMediator).requestAuction(request)
    }

    internal fun start(fillResult: FillResult) {
        // Cancelling first stops the old fill's events from reaching a handler bound to the old
        // fill.
        job?.cancel()

        currentAd = fillResult
        session = AdSession(adFactory, fillResult, state)
        eventFlow.resetReplayCache()

        // The fill's ad must implement AdapterEventFlow, or this cast throws.
        val flow = AdEventFlow((fillResult.ad as AdapterEventFlow).adEvent)
        job = merge(eventFlow, flow)
            // Impressions pass only when they can be priced for this fill
            .filter { event -> event !is AdapterEvent.Impression || isImpressionForAd(fillResult, event) }
            .onEach { event -> AdapterEventHandler(this, fillResult).handle(event) }
            .launchIn(scope.scope)
    }

    /**
     * An impression passes only when a price can be built; handleRevenue builds the price again
     * from the same inputs.
     */
    private fun isImpressionForAd(fillResult: FillResult, impression: AdapterEvent.Impression): Boolean {
        return MediationAdInfoFactory.createPrice(fillResult, impression.ad) != null
    }

    internal suspend fun handleRevenue(fillResult: FillResult, ad: FilledAd) {
        val price = MediationAdInfoFactory.createPrice(fillResult, ad)
            ?: return
        val adType = AdType.Banner(bannerSize)
        val amount = price.amount
        // NaN, infinite, zero or negative amounts skip the tracker, yet RevenuePaid is still
        // dispatched; an amount of 0 is not processed but still reported.
        if (amount.isFinite() && amount > 0) {
            // The tracker's work runs on its own dispatcher, and this call suspends until it
            // finishes.
            withContext(revenueProcessor.dispatcher) {
                revenueProcessor.process(adType, amount.toDouble())
            }
        }

        val adInfo = MediationAdInfoFactory.buildAdInfo(fillResult, ad, price)
        dispatchEvent(LifecycleEvent.RevenuePaid(adInfo)) {
            reportRevenue(price)
        }
    }

    private fun reportRevenue(price: Price) {
        session?.reportRevenue(price)
    }

    /**
     * Order: state update, then beforeDispatch, then listeners; after Destroyed none of the three
     * happens.
     */
    internal suspend fun dispatchEvent(event: LifecycleEvent, beforeDispatch: () -> Unit = ::doNothing) {
        if (state.intent.value == AdState.Destroyed) return
        state.set(event)
        beforeDispatch()
        eventDispatcher.dispatch(event)
    }

    private fun doNothing() {}

    /**
     * The session is released but the reference and currentAd are kept.
     */
    override fun destroy() {
        job?.cancel()
        job = null
        session?.release()
    }
}
