/*
 * Maps each banner Ad to a single BannerComponent: the first get creates a UnityBannerComponent
 * and later gets return that same instance. Both methods are synchronized on the object, so
 * concurrent gets for one ad yield one component.
 */
package io.bidmachine.plus.internal.unity.di

import io.bidmachine.plus.Ad
import io.bidmachine.plus.BannerListener
import io.bidmachine.plus.internal.annotation.InternalBidMachineApi
import io.bidmachine.plus.internal.coroutines.CoroutineScoped
import io.bidmachine.plus.unity.UnityBannerComponent
import java.util.WeakHashMap
import kotlinx.coroutines.CoroutineDispatcher

@InternalBidMachineApi
internal object BannerComponentRegistry {

    /**
     * WeakHashMap drops an entry once its ad key is no longer strongly reachable.
     */
    private val components: WeakHashMap<Ad<BannerListener>, BannerComponent> = WeakHashMap()

    /**
     * If a component already exists, the scope and dispatcher passed in are ignored.
     */
    @Synchronized
    operator fun get(coroutineScoped: CoroutineScoped, mainDispatcher: CoroutineDispatcher, ad: Ad<BannerListener>): BannerComponent {
        var component = components[ad]
        if (component == null) {
            component = UnityBannerComponent(coroutineScoped, mainDispatcher)
            components[ad] = component
        }
        return component
    }

    @Synchronized
    fun remove(ad: Ad<BannerListener>): BannerComponent? {
        return components.remove(ad)
    }
}
