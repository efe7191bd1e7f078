package io.bidmachine.plus

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import androidx.annotation.AttrRes
import app.ads.BannerAdView
import io.bidmachine.plus.internal.coroutines.DefaultCoroutineScoped

/**
 * View which represents a BidMachine positioned banner ad placement and handles banner ad integration into your app view hierarchy.
 */
@SuppressLint("ViewConstructor")
class PositionedBannerAd @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    @AttrRes defStyleAtt: Int,
    sdk: BidMachine,
    placementId: String,
    size: BannerAdSize = BannerAdSize.Banner,
) : BannerAdView(
    context,
    attrs,
    defStyleAtt,
    sdk,
    placementId,
    size,
    DefaultCoroutineScoped(sdk.coroutineContext)
) {

    /**
     * Constructor for code-created views, with no attributes and default style 0.
     */
    @JvmOverloads
    constructor(
        context: Context,
        sdk: BidMachine,
        placementId: String,
        size: BannerAdSize = BannerAdSize.Banner,
    ) : this(context, null, 0, sdk, placementId, size)

    /**
     * Constructor for inflation with attributes. It uses default style 0.
     */
    @JvmOverloads
    constructor(
        context: Context,
        attrs: AttributeSet?,
        sdk: BidMachine,
        placementId: String,
        size: BannerAdSize = BannerAdSize.Banner,
    ) : this(context, attrs, 0, sdk, placementId, size)

    /**
     * @return current size of this banner ad object.
     */
    val size: BannerAdSize get() = currentSize

    /**
     * Shows current overlay banner in hierarchy with specific [position].
     * @param position - BannerPosition.
     */
    @JvmOverloads
    fun show(position: BannerPosition = BannerPosition.Default) {
        // The overlay takes the size current at call time. The call returns before the banner is
        // placed.
        overlayShow(this, size, position)
    }

    /**
     * Hides current overlay banner.
     */
    fun hide() {
        // Hiding is queued on the main dispatcher, so it takes effect after any earlier pending
        // show.
        overlayHide(this)
    }
}
