package io.bidmachine.plus.mediation

import java.util.concurrent.atomic.AtomicReference

/**
 * An [AuctionController]'s slot. [result] is the loaded fill waiting to be shown; [swap] holds
 * the fill taken for showing. [completed] is true while a load waits for its result, [cancelled]
 * once the controller is destroyed.
 */
internal class AsyncResult {

    /**
     * JvmField exposes the AtomicReference itself to Java code.
     */
    @JvmField
    val resultRef = AtomicReference<FillResult?>()

    /**
     * The loaded fill, the one the ad would show: the same reference as [resultRef].
     */
    val bestSlot: AtomicReference<FillResult?> get() = resultRef

    private val shownRef = AtomicReference<FillResult?>()

    @JvmField
    @Volatile
    var completed = false

    @Volatile
    var cancelled = false

    /**
     * Unlike swapIfHigher, setting overwrites the slot whatever the eCPM.
     */
    var result: FillResult?
        get() = resultRef.get()
        set(value) = resultRef.set(value)

    /**
     * Takes the loaded fill out of the slot.
     */
    fun cancelResult(): FillResult? = resultRef.getAndSet(null)

    /**
     * Puts [fill] in place of the fill taken for showing and returns the one it replaces.
     */
    fun swap(fill: FillResult?): FillResult? = shownRef.getAndSet(fill)

    /**
     * Makes [fill] the loaded fill when none is loaded or its eCPM is higher, e.g. 2.0 replaces
     * 1.5 but not 2.0; null when the slot keeps its fill.
     */
    fun swapIfHigher(fill: FillResult): Swap? {
        while (true) {
            val current = resultRef.get()
            // A null eCPM counts as 0.0. A tie keeps the present fill, so the first arrival wins,
            // and an empty slot takes any fill.
            if (current != null && (fill.filledAd.ecpm ?: 0.0) <= (current.filledAd.ecpm ?: 0.0)) return null
            // compareAndSet fails when another thread changed the slot after the read. The loop
            // then compares against the new fill. Swap carries the fill it replaced, or null.
            if (resultRef.compareAndSet(current, fill)) return Swap(fill, current)
        }
    }
}
