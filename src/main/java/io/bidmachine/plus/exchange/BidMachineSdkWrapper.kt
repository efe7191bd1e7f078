/*
 * Forwards the plus layer's settings, regulations and initialization to the static BidMachine
 * entry points. Initialization becomes a suspending call that resumes once
 * InitializationContinuation receives the SDK's callback.
 */
package io.bidmachine.plus.exchange

import android.content.Context
import io.bidmachine.BidMachine
import io.bidmachine.plus.InitializationStatus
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

    override fun setEndpointUrl(endpointUrl: String) {
        BidMachine.setEndpoint(endpointUrl)
    }

    override fun setRegulations(state: Regulations.State) {
        BidMachine.setCoppa(state.coppa)
        BidMachine.setNonPersonalized(state.nonPersonalized)
        BidMachine.setSubjectToGDPR(state.gdpr)
        // Consent status is set only when the state carries one. Otherwise the SDK keeps whatever
        // value it already holds.
        state.gdprConsent?.let { BidMachine.setConsentStatus(it) }
        BidMachine.setGPP(state.gppString, state.gppSids)
    }

    /**
     * The caller stays suspended until the callback resumes it. suspendCoroutine does not respond
     * to cancellation.
     */
    override suspend fun initialize(
        context: Context,
        appKey: String
    ): Result<InitializationStatus> = suspendCoroutine { contOfResult ->
        BidMachine.initialize(
            context,
            appKey,
            InitializationContinuation(contOfResult)
        )
    }
}
