/*
 * Abstract public entry point of the SDK; instance returns the bidMachine of the
 * SdkComponentRegistry entry for the given context and app key, passing a lambda that produces a
 * new CommonComponentImpl. Implementations expose initialization state, regulations and ad extras,
 * while the internal members hand ads their coroutine context, main dispatcher, logger and ad
 * object factory.
 */
package io.bidmachine.plus

import android.content.Context
import di.SdkComponentRegistry
import io.bidmachine.plus.internal.ads.AdObjectFactory
import io.bidmachine.plus.internal.di.CommonComponentImpl
import io.bidmachine.plus.log.Logger
import io.bidmachine.plus.regulations.Regulations
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineDispatcher

/**
 * The internal constructor keeps subclasses inside this module.
 */
abstract class BidMachine internal constructor(val appKey: String) : AdExtras {

    companion object {

        @JvmStatic
        val sdkVersion: String = "0.2.0-alpha.2"

        @JvmStatic
        fun instance(context: Context, appKey: String): BidMachine {
            // Whether repeated calls share one instance depends on SdkComponentRegistry.
            return SdkComponentRegistry.get(
                context = context,
                appKey = appKey,
                commonComponentProducer = { CommonComponentImpl() }
            ).bidMachine
        }

    }

    internal abstract val coroutineContext: CoroutineContext

    internal abstract val mainDispatcher: CoroutineDispatcher

    internal abstract val logger: Logger

    abstract val isInitialized: Boolean

    internal abstract val config: InitializationConfig?

    abstract val regulations: Regulations

    internal abstract val adObjectFactory: AdObjectFactory

    abstract override val extras: Map<String, String>

    abstract override fun addExtra(key: String, value: String?)

    abstract fun initialize(
        config: InitializationConfig,
        callback: InitializationCallback
    )

    /**
     * Passes a callback that ignores both arguments, so the outcome of initialization is not
     * reported to the caller.
     */
    fun initialize(
        config: InitializationConfig
    ) {
        initialize(config) { _, _ -> }
    }

}
