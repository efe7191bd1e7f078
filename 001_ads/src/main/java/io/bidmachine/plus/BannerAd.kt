/*
 * Public banner view that extends core.BannerAd, passing the SDK's coroutine context and a new
 * DefaultCoroutineScoped built on it, so each banner gets its own scope object over the SDK's
 * shared context. The secondary constructors fill in a null attribute set and 0 as the style
 * attribute.
 */
package io.bidmachine.plus

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import androidx.annotation.AttrRes
import io.bidmachine.plus.internal.coroutines.DefaultCoroutineScoped

/**
 * Lint's ViewConstructor check is suppressed because no constructor has the plain (Context,
 * AttributeSet) form that layout inflation needs. size is kept as a property so the show extension
 * can read it.
 */
@SuppressLint("ViewConstructor")
class BannerAd @JvmOverloads constructor(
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
}
