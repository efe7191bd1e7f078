package io.bidmachine.plus

import android.content.Context
import io.bidmachine.plus.internal.ads.AdObjectFactory
import io.bidmachine.plus.internal.coroutines.CoroutineScoped
import io.bidmachine.plus.log.Logger
import io.bidmachine.plus.regulations.Regulations
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import di.SdkComponentsFactory

/**
 * BidMachine Mobile Ads SDK entry point.
 * Represents an instance of an SDK object that contains Configuration, Integrations, Logger, Regulations and other data.
 *
 * For proper initialization you should configure [InitializationConfig] and use [initialize] function.
 */
abstract class BidMachine(
    /**
     * Your unique application key.
     */
    val appKey: String
) : AdExtras {

    /**
     * Banner views build their own scopes from this context, so cancelling its job stops their
     * work too.
     */
    internal abstract val coroutineContext: CoroutineContext
    internal abstract val mainDispatcher: CoroutineDispatcher
    internal abstract val sdkScope: CoroutineScoped
    internal abstract val logger: Logger
    /**
     * Null until initialize has supplied a config.
     */
    internal abstract val config: InitializationConfig?

    internal abstract fun adObjectFactory(integrationType: IntegrationType): AdObjectFactory

    /**
     * Container of applied AdExtras, additional custom key-value pairs.
     */
    abstract override val extras: Map<String, String>

    /**
     * Container of applied Regulations.
     */
    abstract val regulations: Regulations

    /**
     * Flag indicates if the BidMachine SDK is in initialized state.
     */
    abstract val isInitialized: Boolean

    /**
     * Function for initializing BidMachine Mobile Ads SDK instance with custom callback listener.
     * @param config the [InitializationConfig] to initialize SDK instance.
     * @param callback the [InitializationCallback] to notify about initialization status.
     */
    abstract fun initialize(config: InitializationConfig, callback: InitializationCallback)

    /**
     * Function for initializing BidMachine Mobile Ads SDK instance without callback listener.
     * @param config the [InitializationConfig] to initialize SDK instance.
     */
    fun initialize(config: InitializationConfig) {
        // Forwards to the callback version with a no-op listener, so the result of initialization
        // is dropped.
        initialize(config) { _, _ -> }
    }

    /**
     * Add key/value pair to [extras] data.
     * @param key key of inserted value.
     * @param value value to be inserted.
     */
    abstract override fun addExtra(key: String, value: String?)

    /**
     * Each instance() call goes through SdkComponentsFactory.create for the given context and key.
     * Whether calls share a graph depends on that factory.
     */
    companion object {

        /**
         * BidMachine SDK Version.
         */
        @JvmStatic
        val sdkVersion: String = "0.2.0-beta.16"

        /**
         * Creates [BidMachine] instance for target [io.bidmachine.plus.BidMachine.appKey].
         */
        @JvmStatic
        fun instance(context: Context, appKey: String): BidMachine {
            return SdkComponentsFactory.create(
                context,
                appKey,
            ).bidMachine
        }
    }
}
