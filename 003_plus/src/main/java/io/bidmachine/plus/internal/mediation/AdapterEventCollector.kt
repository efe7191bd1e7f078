/*
 * Turns events from a banner adapter's flow into lifecycle events, which it dispatches through the
 * owning loader, and keeps the session and mediator state in step. Load, Loaded, LoadFailed,
 * NoFill and Destroyed do nothing here. Every other event builds its ad info from the fill and the
 * event's ad, and most of them pass a session report as onBeforeDispatch. A close returns a shown
 * mediator to idle and cancels the loader's job. An impression with a positive, finite price also
 * reports revenue before RevenuePaid is dispatched.
 */
package io.bidmachine.plus.internal.mediation

import io.bidmachine.plus.internal.ads.lifecycle.LifecycleEvent
import io.bidmachine.plus.mediation.AdSession
import io.bidmachine.plus.mediation.BannerMediator
import io.bidmachine.plus.mediation.ExpirationHandler
import io.bidmachine.plus.mediation.FillResult
import io.bidmachine.plus.mediation.IdleState
import io.bidmachine.plus.mediation.RewardedEvent
import io.bidmachine.plus.mediation.RewardedPayload
import io.bidmachine.plus.mediation.SessionEvent
import io.bidmachine.plus.mediation.ShownState
import io.bidmachine.plus.mediation.adapter.AdapterEvent
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.withContext

/**
 * Each instance is bound to one fill and its session, and emit runs once for each event collected
 * from the adapter.
 */
internal class AdapterEventCollector(
    private val owner: BannerAdLoader,
    private val adData: FillResult,
    private val controller: AdSession,
) : FlowCollector<AdapterEvent> {

    override suspend fun emit(value: AdapterEvent) {
        when (value) {
            AdapterEvent.Load,
            is AdapterEvent.Loaded,
            is AdapterEvent.LoadFailed,
            AdapterEvent.NoFill,
            AdapterEvent.Destroyed,
                -> {}
            is AdapterEvent.Rewarded -> {
                owner.dispatchEvent(
                    LifecycleEvent.Rewarded(
                        MediationAdInfoFactory.buildAdInfo(adData, value.ad),
                        value.reward,
                    ),
                    onBeforeDispatch = { reportRewarded(controller, value) },
                )
            }
            is AdapterEvent.Clicked -> {
                // A click is forwarded only while the session says the ad is clickable; otherwise
                // it is dropped without any report.
                if (controller.isClickable()) {
                    owner.dispatchEvent(
                        LifecycleEvent.Clicked(MediationAdInfoFactory.buildAdInfo(adData, value.ad)),
                    )
                }
            }
            is AdapterEvent.Closed -> {
                // The cast throws if the loader's mediator is not a BannerMediator, and the
                // Expired branch below does the same.
                val mediator = owner.mediator as BannerMediator
                // A shown ad goes back to idle; its fill is handed to the listener
                while (true) {
                    // This is a compare-and-set retry loop. It retries only when another writer
                    // changes the state between the read and the swap. A state that is not shown
                    // is written back unchanged, so the loop exits on the first pass.
                    val expect = mediator.stateFlow.value
                    val update = if (expect is ShownState) IdleState else expect
                    val flow = mediator.stateFlow
                    // The handler gets the fill only when this call wins the swap away from
                    // ShownState, so two closes racing on the same shown state hand it over once.
                    if (flow.compareAndSet(expect, update)) {
                        (expect as? ShownState)?.also {
                            (mediator.listener as ExpirationHandler).handle(it.fill)
                        }
                        break
                    }
                }
                owner.dispatchEvent(
                    LifecycleEvent.Closed(MediationAdInfoFactory.buildAdInfo(adData, value.ad)),
                    onBeforeDispatch = ReportClosedRef(controller),
                )
                // The job is cancelled only after Closed has been dispatched, and the field is
                // cleared so nothing cancels it a second time.
                owner.job?.cancel()
                owner.job = null
            }
            is AdapterEvent.Shown -> {
                owner.dispatchEvent(
                    LifecycleEvent.Impression(MediationAdInfoFactory.buildAdInfo(adData, value.ad)),
                    onBeforeDispatch = ReportImpressionRef(controller)
                )
            }
            is AdapterEvent.Impression -> {
                // With no price the event is dropped entirely, so neither the revenue report nor
                // RevenuePaid happens.
                val price = MediationAdInfoFactory.createPrice(adData, value.ad)
                    ?: return

                // Revenue is only reported for a finite, positive amount
                if (price.amount.isFinite() && price.amount > 0.0) {
                    // emit suspends on the processor's dispatcher until the revenue report
                    // finishes.
                    withContext(owner.revenueProcessor.dispatcher) {
                        AdRevenueBinding.reportAdType(owner.revenueProcessor, owner.bannerSize, price.amount)
                    }
                }

                // RevenuePaid is dispatched even when the amount is zero or not finite. For
                // example, an amount of 0.0 skips only the revenue report above.
                owner.dispatchEvent(
                    LifecycleEvent.RevenuePaid(
                        MediationAdInfoFactory.buildAdInfo(adData, value.ad, price),
                    ),
                    onBeforeDispatch = { price.also { p -> controller.dispatch(p) } },
                )
            }
            is AdapterEvent.ShowFailed -> {
                // The adapter's cause goes through ErrorMapper into error, and cause itself stays
                // null.
                owner.dispatchEvent(
                    LifecycleEvent.ShowFailed(
                        cause = null,
                        error = ErrorMapper.mapError(value.cause),
                    ),
                    onBeforeDispatch = ReportShowFailedRef(controller)
                )
            }
            is AdapterEvent.Expired -> {
                val mediator = owner.mediator as BannerMediator
                // Expired is dispatched only when tryExpire accepts this fill.
                if (mediator.tryExpire(adData)) {
                    owner.dispatchEvent(
                        LifecycleEvent.Expired(
                            MediationAdInfoFactory.buildAdInfo(adData, value.ad),
                        ),
                    )
                }
            }
        }
    }

    companion object {

        /**
         * When the reward is null, the payload carries a null amount and a null label; otherwise
         * the amount is converted to a Double.
         */
        private fun reportRewarded(session: AdSession, value: AdapterEvent.Rewarded) {
            val payload = RewardedPayload(
                amount = value.reward?.amount?.toDouble(),
                label = value.reward?.label,
            )
            session.dispatch(
                SessionEvent(RewardedEvent(session.fill.treeContext, session.fill.eventContext, payload)),
            )
        }
    }
}
