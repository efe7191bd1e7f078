/*
 * Declares debug, warning and error logging with an optional sub-tag; warnings and errors also
 * accept throwables.
 */
package io.bidmachine.plus.log

interface Logger {

    /**
     * Messages come from lambdas, so an implementation can skip building them.
     */
    fun d(subTag: Any? = null, messageBuilder: () -> String)

    fun w(subTag: Any? = null, messageBuilder: () -> String)

    fun w(subTag: Any? = null, throwable: Throwable)

    fun e(subTag: Any? = null, messageBuilder: () -> String)

    fun e(subTag: Any? = null, throwable: Throwable)
}
