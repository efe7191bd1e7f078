/*
 * Routes BidMachine interstitial callbacks to the owning ad's event flow. An impression emits
 * Shown and then runs the base impression handling. A close emits Closed, then destroys and clears
 * the owner's request and ad. Events are emitted only once the base class holds a demandAd, and
 * other callbacks are left to the base class.
 */
package io.bidmachine.plus.adapters.bidmachine

import io.bidmachine.interstitial.InterstitialAd
import io.bidmachine.interstitial.InterstitialListener
import io.bidmachine.plus.mediation.adapter.AdapterEvent
import io.bidmachine.plus.mediation.stats.models.BidType

internal class BidMachineInterstitialListener(
    private val owner: BidMachineInterstitialAd,
    type: BidType,
    placementId: String?
) : BidMachineAdListenerBase(owner.tagLogger, owner.demandId, owner, type, placementId),
    InterstitialListener {

    fun handleImpression(ad: InterstitialAd) {
        owner.tagLogger.d { logShown() }
        demandAd?.let { demandAd ->
            owner.emitEvent(AdapterEvent.Shown(demandAd))
        }
        super.onAdImpression(ad)
    }

    fun handleClosed(ad: InterstitialAd) {
        owner.tagLogger.d { logClosed() }
        demandAd?.let { demandAd ->
            owner.emitEvent(AdapterEvent.Closed(demandAd))
        }
        // Clearing these makes the owner's canShow false and turns later show, win and loss calls
        // into no-ops. The finished flag is not consulted.
        owner.interstitialRequest?.destroy()
        owner.interstitialRequest = null
        ad.destroy()
        owner.interstitialAd = null
    }

    override fun onAdImpression(ad: InterstitialAd) {
        handleImpression(ad)
    }

    override fun onAdClosed(ad: InterstitialAd, finished: Boolean) {
        handleClosed(ad)
    }

    companion object {

        private fun logShown(): String {
            return "ad: event=shown"
        }

        private fun logClosed(): String {
            return "ad: event=closed"
        }

    }

}
