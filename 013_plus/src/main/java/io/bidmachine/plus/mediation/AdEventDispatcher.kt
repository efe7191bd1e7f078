/*
 * Forwards ad events for one fill result to the event sink under the result's placement id,
 * sending at most one event per event class and nothing after finish or while canDispatch refuses.
 * onFilled builds an impression from the filled ad's pricing. finish sends a finish event only if
 * a ShowEventValue event went out earlier.
 */
package io.bidmachine.plus.mediation

import io.bidmachine.plus.RevenuePrecision
import io.bidmachine.plus.mediation.ads.FilledAd
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.reflect.KClass

internal class AdEventDispatcher(
    private val sink: EventBusHolder,
    val context: FillResult,
    private val canDispatch: () -> Boolean,
) {

    /**
     * Event classes already sent; the concurrent set's add returns true only for the first caller,
     * which blocks duplicates across threads.
     */
    private val dispatchedTypes = ConcurrentHashMap.newKeySet<KClass<*>>()
    val finished = AtomicBoolean(false)

    fun onFilled(ad: FilledAd) {
        dispatch(
            ImpressionAction(
                ImpressionEvent(
                    treeContext = context.treeContext,
                    eventContext = context.eventContext,
                    pricing = ImpressionPricing(
                        ecpm = ad.ecpm,
                        revenue = ad.ecpm / 1000.0,
                        precision = when (ad.precision) {
                            RevenuePrecision.Precise -> Precision.Precise
                            RevenuePrecision.Estimated -> Precision.Estimated
                            RevenuePrecision.Unknown -> Precision.Unknown
                        }
                    )
                )
            )
        )
    }

    fun finish() {
        // Only the first call flips the flag; later calls return at once.
        if (!finished.compareAndSet(false, true)) return
        if (!dispatchedTypes.contains(EventType.ShowEventValue::class)) return
        // Sent directly: dispatch() drops everything once finished is set
        sink.dispatch(
            context.placementId,
            FinishAction.Finish(
                FinishEvent(
                    treeContext = context.treeContext,
                    eventContext = context.eventContext
                )
            )
        )
    }

    fun dispatch(event: AdEvent) {
        // A refused event returns before its class is recorded, so an event of that class can
        // still be sent later.
        val permitted = canDispatch()
        if (!permitted) return
        if (finished.get()) return
        val isFirstInstance = dispatchedTypes.add(event::class)
        if (!isFirstInstance) return
        sink.dispatch(context.placementId, event)
    }

}
