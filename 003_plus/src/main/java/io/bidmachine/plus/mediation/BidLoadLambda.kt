/*
 * A suspend function object that passes the request's items to a sink and returns null.
 */
package io.bidmachine.plus.mediation

internal class BidLoadLambda(
    private val source: ResultSink,
    private val request: BidRequest
) : suspend () -> Any? {

    override suspend fun invoke(): Any? {
        source.consume(request.items)
        return null
    }

}
