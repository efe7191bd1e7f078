/*
 * Implements Logger as a stateless singleton whose error, debug and warning methods all discard
 * their arguments and write nothing.
 */
package io.bidmachine.plus.internal.log

import io.bidmachine.plus.internal.annotation.InternalBidMachineApi
import io.bidmachine.plus.log.Logger

@InternalBidMachineApi
object NoOpLogger : Logger {

    /**
     * The message lambda is never invoked, so callers pay no string-building cost.
     */
    override fun e(subTag: Any?, messageBuilder: () -> String) {}

    override fun e(subTag: Any?, throwable: Throwable) {}

    override fun d(subTag: Any?, messageBuilder: () -> String) {}

    override fun w(subTag: Any?, messageBuilder: () -> String) {}

    override fun w(subTag: Any?, throwable: Throwable) {}

}
