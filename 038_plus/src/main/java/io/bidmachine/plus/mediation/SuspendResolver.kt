package io.bidmachine.plus.mediation

/**
 * Asynchronous resolver taking positional parameters; the result may be null.
 */
internal interface SuspendResolver {

    suspend fun resolve(params: List<Any>): Any?
}
