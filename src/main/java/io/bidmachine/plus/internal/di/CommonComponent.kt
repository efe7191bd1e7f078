/*
 * Supplies the SDK's coroutine dispatchers and one logging configuration behind an interface, so
 * callers depend on the interface and not on kotlinx Dispatchers directly. The implementation's
 * dispatcher getters read Dispatchers on each access, while its loggerConfig is created once per
 * instance.
 */
package io.bidmachine.plus.internal.di

import io.bidmachine.plus.internal.log.LogcatLogger
import io.bidmachine.plus.internal.log.LoggerConfig
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/**
 * What every SDK instance of the process shares: dispatchers and the logging switch.
 */
interface CommonComponent {
    val mainDispatcher: CoroutineDispatcher
    val mainImmediateDispatcher: CoroutineDispatcher
    val ioDispatcher: CoroutineDispatcher
    val defaultDispatcher: CoroutineDispatcher
    val loggerConfig: LoggerConfig
}

class CommonComponentImpl : CommonComponent {
    override val mainDispatcher: CoroutineDispatcher get() = Dispatchers.Main
    /**
     * Main.immediate runs work at once when already on the main thread instead of posting it.
     */
    override val mainImmediateDispatcher: CoroutineDispatcher get() = Dispatchers.Main.immediate
    override val ioDispatcher: CoroutineDispatcher get() = Dispatchers.IO
    override val defaultDispatcher: CoroutineDispatcher get() = Dispatchers.Default
    /**
     * Built once, so every holder of this instance shares one enable switch, which starts off.
     */
    override val loggerConfig: LoggerConfig = LoggerConfig(LogcatLogger)
}
