/*
 * Resolves one id through the resolver with its config and timeout, and returns the result paired
 * with that id.
 */
package io.bidmachine.plus.mediation

internal class TimedResultLambda internal constructor(
    private val id: String,
    private val resolver: Resolver,
    private val config: ExecutionContext,
    private val timeoutMillis: Long,
) {
    internal suspend operator fun invoke(): Pair<String, Any?> =
        Pair(id, resolver.resolve(config, id, timeoutMillis))
}
