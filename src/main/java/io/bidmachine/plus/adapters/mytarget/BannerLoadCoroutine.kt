/*
 * Creates and configures one myTarget banner view for a load and registers it with the adapter
 * before any other setup. It then sets the listener, slot, size, no auto refresh and the mediation
 * tag, and starts the load by slot or by bid id.
 */
package io.bidmachine.plus.adapters.mytarget

import android.app.Activity
import com.my.target.ads.MyTargetView
import io.bidmachine.plus.BannerAdSize

internal class BannerLoadCoroutine(
    private val activity: Activity,
    private val adapter: BannerAdapter,
    private val listener: BannerListener,
    private val loadParams: BannerLoadParams,
) {

    fun load() {
        val bannerView = MyTargetView(activity)
        adapter.activeView.set(bannerView)
        // The adapter may have been destroyed while the view was being created.
        if (adapter.destroyed.get()) {
            adapter.activeView.set(null)
            bannerView.destroy()
            return
        }
        bannerView.setListener(listener)
        bannerView.setSlotId(loadParams.slot.slotId)
        // MREC maps to 300x250 and Leaderboard to 728x90. Any other size, including Banner,
        // becomes 320x50.
        bannerView.setAdSize(
            when (loadParams.bannerSize) {
                BannerAdSize.MREC -> MyTargetView.AdSize.ADSIZE_300x250
                BannerAdSize.Leaderboard -> MyTargetView.AdSize.ADSIZE_728x90
                else -> MyTargetView.AdSize.ADSIZE_320x50
            }
        )
        // Auto refresh is off so the view keeps the ad loaded here instead of reloading by itself.
        bannerView.setRefreshAd(false)
        val customParams = bannerView.customParams
        loadParams.slot.mediation?.let { mediation ->
            customParams.setCustomParam("mediation", mediation)
        }

        // A null bid id loads by slot alone; otherwise the ad is loaded from that bid.
        val bidId = loadParams.slot.bidId
        if (bidId == null) {
            bannerView.load()
        } else {
            bannerView.loadFromBid(bidId)
        }
    }
}
