/*
 * Suspend lambda that hands the session held in ref, the tree and the bid result to the processor,
 * and stores the session passed to its callback back into ref.
 */
package io.bidmachine.plus.mediation

import kotlinx.coroutines.CoroutineScope
import kotlin.jvm.internal.Ref

internal class AuctionResultLambda(
    private val processor: AuctionProcessor,
    private val ref: Ref.ObjectRef<AdSession?>,
    private val tree: AuctionTree,
    private val bidResult: BidResult
) :
    suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        processor.process(ref.element, tree, bidResult, {
            storeElement(ref, it)
        })
    }

    companion object {

        fun storeElement(ref: Ref.ObjectRef<AdSession?>, it: AdSession) {
            ref.element = it
        }

    }
}
