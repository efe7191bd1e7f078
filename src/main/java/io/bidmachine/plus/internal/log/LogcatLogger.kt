/*
 * Turns each log call into one line and passes it to android.util.Log at the matching level. A
 * message builder runs only when its method is called. The throwable variants use the exception's
 * toString as the message and also pass the exception, so its stack trace is logged.
 */
package io.bidmachine.plus.internal.log

import android.util.Log
import io.bidmachine.plus.log.Logger

/**
 * Writes to Logcat under the tag "BidMachine", the sub tag leading the message.
 */
object LogcatLogger : Logger {
    private const val TAG = "BidMachine"

    /**
     * A null sub tag gives the bare message; e.g. sub tag "Banner@1a2b" and message "loaded" give
     * "[Banner@1a2b] loaded".
     */
    private fun line(subTag: Any?, message: String) = if (subTag == null) message else "[$subTag] $message"

    override fun d(subTag: Any?, messageBuilder: () -> String) {
        Log.d(TAG, line(subTag, messageBuilder()))
    }

    override fun w(subTag: Any?, messageBuilder: () -> String) {
        Log.w(TAG, line(subTag, messageBuilder()))
    }

    override fun w(subTag: Any?, throwable: Throwable) {
        Log.w(TAG, line(subTag, throwable.toString()), throwable)
    }

    override fun e(subTag: Any?, messageBuilder: () -> String) {
        Log.e(TAG, line(subTag, messageBuilder()))
    }

    override fun e(subTag: Any?, throwable: Throwable) {
        Log.e(TAG, line(subTag, throwable.toString()), throwable)
    }
}
