/*
 * Loads a banner through Bidon inside a channel producer. The view gets its format and extras from
 * the presenter, sends results into the channel through its listener, and is stored on the
 * presenter before loading starts. The producer then suspends until the channel closes.
 */
package io.bidmachine.plus.mediation

import android.content.Context
import io.bidmachine.plus.BannerAdSize
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import org.bidon.sdk.ads.banner.BannerFormat
import org.bidon.sdk.ads.banner.BannerView

internal suspend fun ProducerScope<Result<Ad>>.loadBanner(
    presenter: BannerAdPresenter,
    context: Context,
    placement: String
) {
    val view = BannerView(
        context,
        presenter.attributes,
        presenter.defStyleAttr,
        presenter.adUnitId,
    )
    view.bannerFormat = when (presenter.adSize) {
        is BannerAdSize.Adaptive -> BannerFormat.Adaptive
        BannerAdSize.Leaderboard -> BannerFormat.LeaderBoard
        BannerAdSize.MREC -> BannerFormat.MRec
        else -> BannerFormat.Banner
    }
    // On a duplicate key, the presenter's own extras override the observable ones, because the
    // right side of a map plus wins.
    val extras = presenter.observableExtras.extras + presenter.extras.extras
    extras.forEach { (key, value) ->
        view.addExtra(key, value)
    }
    view.bannerListener = BannerEventListener(presenter.adUnitId, channel, view)
    presenter.adObject = view
    view.loadAd(context, 0.0)
    // On close, the channel-bound listener is replaced, so the view no longer refers to the closed
    // channel.
    awaitClose {
        view.bannerListener = BannerListenerAdapter()
    }
}
