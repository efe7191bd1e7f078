/*
 * Exposes a banner to callers by delegating to a shared BannerFlowAd holder. Listeners come from
 * the injected listenable. Loading goes through a BannerLoader built over the same holder. View,
 * size and state are read from whatever ad and state controller the holder currently has. Win and
 * loss notifications go to the holder's request and to the holder itself.
 */
package io.bidmachine.plus.exchange

import android.view.View
import io.bidmachine.plus.AdState
import io.bidmachine.plus.BannerAdSize
import io.bidmachine.plus.BannerListener
import io.bidmachine.plus.ads.AdWinLossNotifier
import io.bidmachine.plus.internal.ads.AdListenable
import io.bidmachine.plus.internal.ads.AdLoader
import io.bidmachine.plus.internal.ads.AdStateful
import io.bidmachine.plus.internal.ads.BannerAdObject
import io.bidmachine.plus.internal.ads.lifecycle.LifecycleEventDispatcher
import io.bidmachine.plus.internal.coroutines.CoroutineScoped
import kotlinx.coroutines.flow.StateFlow

internal class BannerAd(
    dispatcher: LifecycleEventDispatcher,
    scoped: CoroutineScoped,
    private val listenable: AdListenable<BannerListener>,
    private val holder: BannerFlowAd,
) : BannerAdObject,
    AdListenable<BannerListener> by listenable,
    AdStateful,
    AdWinLossNotifier,
    AdLoader {

    private val loader = BannerLoader(scoped, holder, dispatcher)

    override val view: View?
        get() = (holder.ad as EventBannerView?)
            ?.view

    /**
     * Size is reported only while the state is Loaded or presented. A banner that is loading or
     * has expired reports null even if its view already has a size.
     */
    override val size: BannerAdSize?
        get() {
            val ad = holder.ad as EventBannerView? ?: return null
            val size = ad.size ?: return null
            val isLoadedOrShowing = holder.stateController.state.value.let {
                it == AdState.Loaded || it.isPresented
            }
            return size.takeIf { isLoadedOrShowing }
        }

    override fun load() {
        (loader as AdLoader).load()
    }

    override fun load(payload: String) {
        (loader as AdLoader).load(payload)
    }

    override fun load(payload: String, customParams: Map<String, String>) {
        loader.load(payload, customParams)
    }

    /**
     * The loader's job is cancelled before the holder is destroyed, so no load keeps running
     * against a destroyed holder.
     */
    fun destroy() {
        loader.destroy()
        holder.destroy()
    }

    override val stateFlow: StateFlow<AdState>
        get() = holder.stateController.state

    override fun notifyWin() {
        holder.adRequest?.notifyMediationWin()
    }

    override fun notifyLoss(price: Double, reason: String) {
        holder.notifyLoss(price, reason)
    }
}
