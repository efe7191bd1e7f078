/*
 * Reports whether an ad has been presented: true when its state controller's intent is Showing or
 * Consumed, false for every other listed AdState.
 */
package io.bidmachine.plus.internal.mediation

import io.bidmachine.plus.AdState
import io.bidmachine.plus.internal.ads.StateController

internal class PresentedCheck(private val ad: MediationAd) : () -> Boolean {
    override fun invoke(): Boolean = when ((ad.stateController as StateController).intent.value as AdState) {
        AdState.Showing, AdState.Consumed -> true
        AdState.Idle,
        AdState.Loading,
        AdState.Loaded,
        AdState.Expired,
        AdState.Destroyed -> false
    }
}
