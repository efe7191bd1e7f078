/*
 * Suspends until every deferred in the list completes and returns their results in order.
 */
package io.bidmachine.plus.mediation

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.awaitAll

internal class AwaitAllLambda(private val deferred: ArrayList<Deferred<Any>>) {
    suspend operator fun invoke() = deferred.awaitAll()
}
