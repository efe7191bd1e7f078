/*
 * Puts a runtime switch in front of a sink logger. Each call on the handed-out logger reads
 * isEnabled at call time, so setEnable also affects loggers taken earlier. While logging is off,
 * the sink is never called, so message builder lambdas are not evaluated.
 */
package io.bidmachine.plus.internal.log

import io.bidmachine.plus.log.Logger

/**
 * The SDK's logging switch: [logger] writes to [sink] only while logging is enabled.
 */
class LoggerConfig(private val sink: Logger) {

    /**
     * Volatile so a change made on one thread is seen by logging on other threads.
     */
    @Volatile
    var isEnabled: Boolean = false
        /**
         * Changes go only through setEnable.
         */
        private set

    fun setEnable(enable: Boolean) {
        isEnabled = enable
    }

    val logger: Logger = object : Logger {
        override fun d(subTag: Any?, messageBuilder: () -> String) {
            if (isEnabled) sink.d(subTag, messageBuilder)
        }

        override fun w(subTag: Any?, messageBuilder: () -> String) {
            if (isEnabled) sink.w(subTag, messageBuilder)
        }

        override fun w(subTag: Any?, throwable: Throwable) {
            if (isEnabled) sink.w(subTag, throwable)
        }

        override fun e(subTag: Any?, messageBuilder: () -> String) {
            if (isEnabled) sink.e(subTag, messageBuilder)
        }

        override fun e(subTag: Any?, throwable: Throwable) {
            if (isEnabled) sink.e(subTag, throwable)
        }
    }
}
