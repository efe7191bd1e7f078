/*
 * Keeps a map from unit uid to price, replaced atomically as a whole.
 */
package io.bidmachine.plus.mediation

import java.util.concurrent.atomic.AtomicReference

internal class PriceStore {

    @JvmField
    val prices = AtomicReference<Map<Long, Double?>>(emptyMap())

    /**
     * updateAndGet may rerun withPrice under contention, so each attempt builds a new map. A
     * repeated uid overwrites the old price, and a null price is stored rather than removed.
     */
    fun putPrice(uid: Long, price: Double?) {
        prices.updateAndGet { withPrice(uid, price, it) }
    }

    companion object {
        @JvmStatic
        fun withPrice(uid: Long, price: Double?, map: Map<Long, Double?>) = map + (uid to price)
    }
}
