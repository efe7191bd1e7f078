package io.bidmachine.plus.internal.mediation.ads.cache

import androidx.annotation.Keep

/**
 * Represents the minimal requirements needed for Cacheable entity.
 *
 */
@Keep
internal interface Cacheable {

    /**
     * Settings are passed in as one value, so minCacheSize and cacheCapacity are always applied
     * together.
     */
    fun withSettings(settings: Settings)

    companion object;

    @Keep
    data class Settings(
        val minCacheSize: Int,
        val cacheCapacity: Int,
    )

}
