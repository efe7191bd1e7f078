/*
 * Defines a logging contract with debug, warning and error levels, each taking an optional
 * sub-tag.
 */
package io.bidmachine.plus.internal.log

import io.bidmachine.plus.internal.annotation.InternalBidMachineApi

@InternalBidMachineApi
public interface Logger {

    /**
     * The message arrives as a lambda, so whether it is built is up to each implementation.
     */
    public fun d(subTag: Any? = null, messageBuilder: () -> String)

    public fun w(subTag: Any? = null, messageBuilder: () -> String)

    public fun w(subTag: Any? = null, throwable: Throwable)

    public fun e(subTag: Any? = null, messageBuilder: () -> String)

    public fun e(subTag: Any? = null, throwable: Throwable)

}
