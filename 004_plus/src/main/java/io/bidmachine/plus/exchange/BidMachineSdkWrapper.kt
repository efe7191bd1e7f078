/*
 * Forwards logging, test mode, the endpoint, privacy settings and initialization to the static
 * BidMachine SDK. It also turns the SDK's callback-based initialization into a suspending call,
 * which InitializationResultListener completes by resuming the continuation.
 */
package io.bidmachine.plus.exchange

import android.content.Context
import io.bidmachine.BidMachine
import io.bidmachine.plus.internal.IntegrationSdkWrapper
import io.bidmachine.plus.regulations.Regulations
import kotlin.coroutines.suspendCoroutine

internal class BidMachineSdkWrapper : IntegrationSdkWrapper {
    override val isInitialized: Boolean
        get() = BidMachine.isInitialized()

    override fun setLoggingEnabled(enabled: Boolean) {
        BidMachine.setLoggingEnabled(enabled)
    }

    override fun setTestModeEnabled(enabled: Boolean) {
        BidMachine.setTestMode(enabled)
    }

    override fun setEndpointUrl(url: String) {
        BidMachine.setEndpoint(url)
    }

    override fun setRegulations(state: Regulations.State) {
        BidMachine.setCoppa(state.coppa)
        BidMachine.setNonPersonalized(state.nonPersonalized)
        BidMachine.setSubjectToGDPR(state.gdpr)
        // The consent status is passed only when it is present, so a null consent skips this call,
        // while the other privacy values are always sent.
        state.gdprConsent?.let(BidMachine::setConsentStatus)
        BidMachine.setGPP(state.gppString, state.gppSids)
    }

    override suspend fun initialize(context: Context, appKey: String): Result<Unit> = suspendCoroutine { continuation ->
        BidMachine.initialize(context, appKey, InitializationResultListener(continuation))
    }

}
