/*
 * Defines the capabilities that ad objects are built from: loading, state, extras, win and loss
 * notices, destruction and, for the fullscreen kinds, presenting. It also defines the factory an
 * integration implements to make interstitial, rewarded and banner objects for a placement. Every
 * create call takes the coroutine scope the object works in and a lifecycleGuard listener holder.
 */
package io.bidmachine.plus.internal.ads

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.View
import io.bidmachine.plus.AdExtras
import io.bidmachine.plus.AdListener
import io.bidmachine.plus.AdState
import io.bidmachine.plus.BannerAdSize
import io.bidmachine.plus.Destroyable
import io.bidmachine.plus.ads.AdWinLossNotifier
import io.bidmachine.plus.ads.FullscreenAdPresenter
import io.bidmachine.plus.internal.coroutines.CoroutineScoped
import kotlinx.coroutines.flow.StateFlow

interface AdListenable<L : AdListener> {
    var listener: L?
}

class DefaultAdListenable : AdListenable<AdListener> {
    /**
     * Volatile, so a listener set on one thread is seen by callbacks on another.
     */
    @Volatile
    override var listener: AdListener? = null
}

interface AdLoader {
    fun load(activity: Activity, bidPayload: String?)

    /**
     * Loading without a bid payload passes null.
     */
    fun load(activity: Activity) = load(activity, null)
}

interface AdStateful {
    val stateFlow: StateFlow<AdState>
}

interface InterstitialAdObject : AdExtras, AdWinLossNotifier, AdLoader, Destroyable, AdStateful, FullscreenAdPresenter

interface RewardedAdObject : AdExtras, AdWinLossNotifier, AdLoader, Destroyable, AdStateful, FullscreenAdPresenter

interface BannerAdObject : AdExtras, AdWinLossNotifier, AdLoader, Destroyable, AdStateful {
    /**
     * May be null; ViewAttacher attaches nothing when it is still null once the object is Loaded.
     */
    val view: View?
    val size: BannerAdSize?
}

/**
 * Makes the ad objects of one integration.
 */
abstract class AdObjectFactory {
    abstract val globalExtras: AdExtras

    abstract fun createInterstitial(
        coroutineScoped: CoroutineScoped,
        placementId: String,
        lifecycleGuard: AdListenable<*>,
    ): InterstitialAdObject

    abstract fun createRewarded(
        coroutineScoped: CoroutineScoped,
        placementId: String,
        lifecycleGuard: AdListenable<*>,
    ): RewardedAdObject

    abstract fun createBanner(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        coroutineScoped: CoroutineScoped,
        placementId: String,
        size: BannerAdSize,
        lifecycleGuard: AdListenable<*>,
    ): BannerAdObject
}
