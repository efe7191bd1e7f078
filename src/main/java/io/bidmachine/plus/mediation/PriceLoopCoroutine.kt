/*
 * Tries adapters in the order computeFloorPrices returns and loads each one until one fills. It
 * returns that fill, or null if none fill. Each attempt writes its result to the shared ref.
 */
package io.bidmachine.plus.mediation

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch

internal class PriceLoopCoroutine(
        private val owner      : UnitAdLoader,
        private val result     : Ref.ObjectRef<FillResult?>,
) {

        suspend fun run(): FillResult? {
            for (adapterClass in owner.computeFloorPrices()) {
                // Records the adapter being tried for this slot before loading it.
                owner.adapterRegistry.put(owner.slot.uid, adapterClass)

                val fill: FillResult? = owner.loadAd(adapterClass)
                result.element = fill
                if (fill != null) {
                    if (!fill.exposed) return fill
                    // exposed fills are registered before they are returned
                    val fillManager = owner.jobRegistryProvider
                    // join waits for registration to finish before the exposed fill is returned.
                    fillManager.scope.launch {
                        RegisterUnitCoroutine(fillManager, fill.placementId, fill).register()
                    }.join()
                    return fill
                }
            }
            return null
        }
    }
