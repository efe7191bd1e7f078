/*
 * Suspends until every deferred completes and returns their results in list order; a failure in
 * any of them propagates.
 */
package io.bidmachine.plus.mediation

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.awaitAll

internal class AwaitAllCoroutine(private val deferreds: ArrayList<Deferred<Any>>) {
    suspend fun await(): List<Any> {
        return deferreds.awaitAll()
    }
}
