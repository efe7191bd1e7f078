/*
 * Starts one load coroutine per mediation unit in the given scope, and each one writes into the
 * shared array at that unit's index.
 */
package io.bidmachine.plus.mediation

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class LoadLaunchCoroutine(private val scope: CoroutineScope, private val items: List<MediationUnit>, private val units: Array<FillResult?>, private val loader: FillAuction) {
    /**
     * Returns without waiting. Each slot stays null until its task finishes, and the array must be
     * at least as long as the item list.
     */
    fun launchAll() {
        items.forEachIndexed { index, unit ->
            scope.launch {
                AdLoadTask(units, index, loader, unit).execute()
            }
        }
    }
}
