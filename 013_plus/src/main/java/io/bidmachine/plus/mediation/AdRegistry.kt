/*
 * Tracks live fill results and tears them down. expireAndDestroy drops a fill from the active set,
 * releases its slot in the store and destroys its ad. scheduleDestroy runs the same steps as a
 * coroutine in the scope taken once from the supplied CoroutineScoped.
 */
package io.bidmachine.plus.mediation

import io.bidmachine.plus.Destroyable
import io.bidmachine.plus.internal.coroutines.CoroutineScoped
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.util.concurrent.ConcurrentHashMap

class AdRegistry(
    private val store: MediationSettings2,
    scoped: CoroutineScoped,
) : ScopeProvider {
    private val scope: CoroutineScope = scoped.getScope()
    private val entries = ConcurrentHashMap<Any, Any>()
    /**
     * A concurrent key set, so removals from untrack and from scheduled coroutines may run on
     * different threads.
     */
    private val activeAds = ConcurrentHashMap.newKeySet<FillResult>()
    fun untrack(fill: FillResult): Boolean {
        // Returns true only if the fill was still tracked; removing an absent fill changes
        // nothing.
        return activeAds.remove(fill)
    }

    /**
     * Casts store to LiveInstanceLimiter and fill.ad to Destroyable; any other implementation
     * throws ClassCastException.
     */
    fun expireAndDestroy(fill: FillResult) {
        activeAds.remove(fill)
        (store as LiveInstanceLimiter).release(fill.placementId, fill.eventContext.uid)
        (fill.ad as Destroyable).destroy()
    }

    fun scheduleDestroy(fill: FillResult) {
        scope.launch { expireAndDestroy(fill) }
    }
}
