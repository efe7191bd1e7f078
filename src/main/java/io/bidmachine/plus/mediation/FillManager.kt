package io.bidmachine.plus.mediation

import io.bidmachine.plus.internal.coroutines.CoroutineScoped
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.util.concurrent.ConcurrentHashMap

/**
 * Holds the fills that rounds load until a controller or a placement's cache takes them. Exposed
 * fills wait in [activeFills]; a fill nobody takes is destroyed, which frees its instance slot in
 * [slotCounter].
 */
internal class FillManager(
    private val slotCounter: FillerState,
    scoped: CoroutineScoped,
) : AdapterState {

    private val fillScope: CoroutineScope = scoped.scope

    /**
     * A concurrent set, so fills can be added and taken from different threads.
     */
    val activeFills: MutableSet<FillResult> = ConcurrentHashMap.newKeySet()

    /**
     * Each placement's cache by placement id; [finalizers] is the same map.
     */
    val jobs = ConcurrentHashMap<String, AdmissionController>()

    @JvmField
    val finalizers: MutableMap<String, AdmissionController> = jobs

    override fun getScope(): CoroutineScope = fillScope

    /**
     * True when [fill] was still waiting here, so the caller now owns it.
     */
    override fun unregister(fill: FillResult): Boolean = activeFills.remove(fill)

    override fun cancelFill(fill: FillResult) = PendingTaskRemover(fill, this).remove()

    /**
     * A fill handed back unused goes the way of a cancelled one.
     */
    override fun release(fill: FillResult) = cancelFill(fill)

    override fun destroyFill(fill: FillResult) {
        // Removed first, so unregister can no longer hand this fill to a caller.
        activeFills.remove(fill)
        // Frees the slot counted for this placement and unit uid before the ad is destroyed.
        slotCounter.decrement(fill.placementId, fill.eventContext.uid)
        // Destroy runs later in the fill scope; the caller does not wait, and a cancelled scope
        // does not run it.
        fillScope.launch { fill.ad.destroy() }
    }
}
