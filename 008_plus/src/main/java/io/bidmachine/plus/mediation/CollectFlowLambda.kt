package io.bidmachine.plus.mediation

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlin.jvm.internal.Ref

/**
 * The flag and slot are created once per collection, so every emitted value reaches the same
 * collector state instead of a fresh one per value.
 */
suspend fun FlowCollector<Any?>.collectFlow(flow: Flow<Any?>) {
    // State shared with the collector across emitted values
    val booleanRef = Ref.BooleanRef()
    val objectRef = Ref.ObjectRef<Any?>()
    flow.collect(ImpressionOrderCollector(booleanRef, this, objectRef))
}
