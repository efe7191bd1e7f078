/*
 * Wraps an HttpURLConnection as a suspend block that takes a CoroutineScope and disconnects the
 * connection when invoked.
 */
package io.bidmachine.plus.mediation

import java.net.HttpURLConnection
import kotlinx.coroutines.CoroutineScope

private class DisconnectLambda(private val connection: HttpURLConnection) :
    suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(p1: CoroutineScope) {
        connection.disconnect()
    }
}
