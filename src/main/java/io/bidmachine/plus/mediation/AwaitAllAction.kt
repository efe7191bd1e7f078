/*
 * Awaits every deferred and returns the results in list order; if any one fails, that failure is
 * rethrown.
 */
package io.bidmachine.plus.mediation

import java.util.ArrayList
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.awaitAll

internal class AwaitAllAction(private val deferreds: ArrayList<Deferred<Any>>) {
    suspend fun run(): List<Any> = deferreds.awaitAll()
}
