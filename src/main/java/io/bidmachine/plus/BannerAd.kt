package io.bidmachine.plus

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import androidx.annotation.AttrRes
import app.ads.BannerAdView
import io.bidmachine.plus.internal.coroutines.DefaultCoroutineScoped

/**
 * View which represents a BidMachine banner ad placement and handles banner ad integration into your app view hierarchy.
 */
@SuppressLint("ViewConstructor")
class BannerAd @JvmOverloads constructor(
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
}
