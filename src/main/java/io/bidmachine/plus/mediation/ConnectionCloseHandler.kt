/*
 * Used as a completion callback: it cancels the held connection and disconnects it on the client's
 * scope, ignoring the cause.
 */
package io.bidmachine.plus.mediation

import kotlinx.coroutines.launch

internal class ConnectionCloseHandler (
    val connectionSource: ConnectionHolder,
    val client: HttpRequestExecutor
): Function1<Throwable?, Unit> {

    override fun invoke(cause: Throwable?) {
        connectionSource.cancel()?.let { connection ->
            client.scope.launch { connection.disconnect() }
        }
    }
}
