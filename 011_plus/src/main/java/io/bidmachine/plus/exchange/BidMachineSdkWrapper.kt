/*
 * Maps the integration wrapper interface onto static BidMachine SDK calls, so the rest of the
 * module sets up and starts the SDK only through this interface.
 */
package io.bidmachine.plus.exchange

import android.content.Context
import io.bidmachine.BidMachine
import io.bidmachine.plus.internal.IntegrationSdkWrapper
import io.bidmachine.plus.regulations.Regulations
import kotlin.coroutines.suspendCoroutine

internal class BidMachineSdkWrapper : IntegrationSdkWrapper {

    fun isInitialized(): Boolean {
        return BidMachine.isInitialized()
    }

    override fun setLoggingEnabled(value: Boolean) {
        BidMachine.setLoggingEnabled(value)
    }

    override fun setTestModeEnabled(value: Boolean) {
        BidMachine.setTestMode(value)
    }

    override fun setEndpointUrl(endpointUrl: String) {
        BidMachine.setEndpoint(endpointUrl)
    }

    /**
     * Only the coppa and nonPersonalized values of the regulations state reach the SDK.
     */
    override fun setRegulations(state: Regulations.State) {
        BidMachine.setCoppa(state.coppa)
        BidMachine.setNonPersonalized(state.nonPersonalized)
    }

    override suspend fun initialize(context: Context, appKey: String): Result<Unit> {
        // The coroutine stays suspended until InitCallback, which is handed the continuation,
        // resumes it, and the value it resumes with is returned as the Result.
        return suspendCoroutine { continuation ->
            BidMachine.initialize(context, appKey, InitCallback(continuation))
        }
    }

}
