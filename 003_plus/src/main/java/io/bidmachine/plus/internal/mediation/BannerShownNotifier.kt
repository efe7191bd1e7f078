/*
 * Places the banner view in the owner's layout, then, only when a fill is loaded and the state
 * intent is Showing, emits Shown into the loader's replayed event flow.
 */
package io.bidmachine.plus.internal.mediation

import android.view.View
import io.bidmachine.plus.AdState
import io.bidmachine.plus.mediation.adapter.AdapterEvent

internal class BannerShownNotifier(
    private val owner: BannerAd,
    private val view: View,
) {
    suspend fun notifyShown() {
        owner.layout.show(view, owner.size)
        val loader = owner.loader
        val currentAd = loader.currentAd
        if (currentAd != null && loader.state.intent.value == AdState.Showing) {
            loader.eventFlow.emit(AdapterEvent.Shown(currentAd.filledAd))
        }
    }
}
