package io.bidmachine.plus.internal

import android.content.Context
import io.bidmachine.plus.InitializationStatus
import io.bidmachine.plus.regulations.Regulations

/**
 * The outside SDK of one integration, as the integration's initializer and regulations use it.
 */
interface IntegrationSdkWrapper {
    val isInitialized: Boolean

    fun setLoggingEnabled(enabled: Boolean)

    fun setTestModeEnabled(enabled: Boolean)

    /**
     * Non-null: a config without endpointUrl cannot be passed here as it is.
     */
    fun setEndpointUrl(endpointUrl: String)

    fun setRegulations(state: Regulations.State)

    /**
     * Suspends until the SDK reports its initialization.
     */
    suspend fun initialize(context: Context, appKey: String): Result<InitializationStatus>
}
