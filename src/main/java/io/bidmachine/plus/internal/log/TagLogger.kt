/*
 * Forwards every call to the sink with a fixed tag combined into the sink's sub tag, so logs of
 * one component can be told apart.
 */
package io.bidmachine.plus.internal.log

import io.bidmachine.plus.log.Logger

/**
 * Logger that writes under [tag]; a sub tag is appended to it.
 */
class TagLogger(val tag: String, private val sink: Logger) : Logger {

    /**
     * E.g. tag "Mediation" with sub tag "max" gives "Mediation:max"; a null sub tag gives
     * "Mediation" alone.
     */
    private fun tagOf(subTag: Any?): String = if (subTag == null) tag else "$tag:$subTag"

    override fun d(subTag: Any?, messageBuilder: () -> String) = sink.d(tagOf(subTag), messageBuilder)

    override fun w(subTag: Any?, messageBuilder: () -> String) = sink.w(tagOf(subTag), messageBuilder)

    override fun w(subTag: Any?, throwable: Throwable) = sink.w(tagOf(subTag), throwable)

    override fun e(subTag: Any?, messageBuilder: () -> String) = sink.e(tagOf(subTag), messageBuilder)

    override fun e(subTag: Any?, throwable: Throwable) = sink.e(tagOf(subTag), throwable)

    /**
     * Logs an error under the plain tag, with no sub tag.
     */
    fun e(throwable: Throwable) = e(null, throwable)
}
