/*
 * Keeps one banner component per ad and creates it on the first request. The map holds its keys
 * weakly, so an entry goes away once its ad is no longer reachable. Access is synchronized because
 * a WeakHashMap is not thread-safe.
 */
package io.bidmachine.plus.internal.unity.di

import io.bidmachine.plus.Ad
import io.bidmachine.plus.BannerListener
import io.bidmachine.plus.internal.annotation.InternalBidMachineApi
import io.bidmachine.plus.unity.BannerComponentImpl
import java.util.WeakHashMap
import kotlin.coroutines.CoroutineContext

@InternalBidMachineApi
object BannerComponentRegistry {
    private val components = WeakHashMap<Ad<BannerListener>, BannerComponent>()

    @Synchronized
    fun get(sdkContext: CoroutineContext, ad: Ad<BannerListener>): BannerComponent {
        // The sdkContext is used only when the entry is created, so a later call with a different
        // context still returns the existing component.
        return components.getOrPut(ad) { BannerComponentImpl(sdkContext) }
    }
}
