/*
 * Turns each adapter event for one fill into lifecycle events on the owning BannerAdLoader, whose
 * dispatchEvent drops events after destruction and runs an optional action between the state
 * update and dispatch. Clicks and expirations are gated, impressions go to revenue handling, shows
 * and show failures dispatch with a side effect, and every other event is ignored.
 */
package io.bidmachine.plus.internal.mediation

import io.bidmachine.plus.internal.ads.lifecycle.LifecycleEvent
import io.bidmachine.plus.mediation.BannerMediator
import io.bidmachine.plus.mediation.FillResult
import io.bidmachine.plus.mediation.ShowEvent
import io.bidmachine.plus.mediation.ShowEventValue
import io.bidmachine.plus.mediation.adapter.AdapterEvent

internal class AdapterEventHandler(
    private val owner: BannerAdLoader,
    private val ad: FillResult,
) {
    suspend fun handle(event: AdapterEvent) {
        when (event) {
            // Load outcomes produce no lifecycle event here.
            AdapterEvent.Load, is AdapterEvent.Loaded, is AdapterEvent.LoadFailed -> Unit
            is AdapterEvent.Clicked -> {
                val session = owner.session
                // With no session, or one that refuses click reports, the click is dropped
                // silently.
                if (session != null && session.canReportClick) {
                    owner.dispatchEvent(
                        LifecycleEvent.Clicked(
                            MediationAdInfoFactory.buildEventAdInfo(ad, event.ad, 2)
                        )
                    )
                }
            }

            is AdapterEvent.Closed, AdapterEvent.NoFill -> Unit
            AdapterEvent.Destroyed -> Unit
            is AdapterEvent.Expired -> {
                // When the banner mediator says this fill cannot expire, no Expired event is
                // dispatched.
                if (!(owner.mediator as BannerMediator).canExpire(ad)) return
                owner.dispatchEvent(
                    LifecycleEvent.Expired(
                        MediationAdInfoFactory.buildEventAdInfo(ad, event.ad, 2)
                    )
                )
            }

            is AdapterEvent.Impression -> owner.handleRevenue(ad, event.ad)
            is AdapterEvent.Rewarded -> Unit
            is AdapterEvent.ShowFailed -> {
                // The session flag is set after the state change but before listeners see
                // ShowFailed; no ad info is attached.
                owner.dispatchEvent(LifecycleEvent.ShowFailed(null, ErrorMapper.mapError(event.cause))) {
                    markFlagSet()
                }
            }

            is AdapterEvent.Shown -> {
                // An adapter Shown becomes a lifecycle Impression, and the ShowEvent is sent to
                // the session before listeners are notified.
                owner.dispatchEvent(
                    LifecycleEvent.Impression(
                        MediationAdInfoFactory.buildEventAdInfo(ad, event.ad, 2)
                    )
                ) {
                    sendShowEvent()
                }
            }
        }
    }

    /**
     * Reports the session's own fill result, not the handler's ad, and does nothing when no
     * session exists.
     */
    private fun sendShowEvent() {
        owner.session?.let { session ->
            val fillResult = session.fillResult
            session.sendEvent(ShowEvent(ShowEventValue(fillResult.networkName, fillResult.adUnitId)))
        }
    }

    private fun markFlagSet() {
        owner.session?.flag?.set(true)
    }
}
