/*
 * The same banner view as BannerAd, but show and hide are members here instead of extension
 * functions, and both hand off to overlayShow and overlayHide. It builds the core banner with a
 * new DefaultCoroutineScoped over the SDK's coroutine context. Its constructors default attrs to
 * null and the style attribute to 0.
 */
package io.bidmachine.plus

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import androidx.annotation.AttrRes
import io.bidmachine.plus.internal.coroutines.DefaultCoroutineScoped

@SuppressLint("ViewConstructor")
class PositionedBannerAd @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    @AttrRes defStyleAtt: Int,
    sdk: BidMachine,
    placementId: String,
    val size: BannerAdSize = BannerAdSize.Banner
) : core.BannerAd(
    context,
    attrs,
    defStyleAtt,
    sdk,
    placementId,
    size,
    sdk.coroutineContext,
    coroutineScoped = DefaultCoroutineScoped(sdk.coroutineContext)
) {

    @JvmOverloads
    constructor(
        context: Context,
        sdk: BidMachine,
        placementId: String,
        size: BannerAdSize = BannerAdSize.Banner
    ) : this(context, null, 0, sdk, placementId, size)

    @JvmOverloads
    constructor(
        context: Context,
        attrs: AttributeSet?,
        sdk: BidMachine,
        placementId: String,
        size: BannerAdSize = BannerAdSize.Banner
    ) : this(context, attrs, 0, sdk, placementId, size)

    /**
     * Uses the size given at construction; if the view's context does not resolve to an Activity,
     * nothing is shown.
     */
    @JvmOverloads
    fun show(position: BannerPosition = BannerPosition.Default) {
        overlayShow(this, this.size, position)
    }

    fun hide() = overlayHide(this)
}
