/*
 * Adapts the Bidon SDK to IntegrationSdkWrapper. Building the wrapper starts two background
 * collectors that keep Bidon's extras and COPPA state in step with the given flows. Logging, test
 * mode and endpoint calls pass straight to BidonSdk. initialize suspends until Bidon reports its
 * result, and applies a default endpoint only if setEndpointUrl was not called first.
 */
package io.bidmachine.plus.mediation

import android.content.Context
import io.bidmachine.plus.internal.IntegrationSdkWrapper
import io.bidmachine.plus.internal.extras.ObservableAdExtras
import io.bidmachine.plus.regulations.Regulations
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import org.bidon.sdk.BidonSdk
import org.bidon.sdk.logs.logging.Logger

public class BidonSdkWrapper(
    context: CoroutineContext,
    private val sdkExtras: ObservableAdExtras,
    private val sdkRegulation: Flow<Regulations.State>,
) : IntegrationSdkWrapper {

    /**
     * Set by setEndpointUrl and read in initialize, so an explicitly chosen endpoint is never
     * replaced by the default.
     */
    private val baseUrlSet = AtomicBoolean(false)

    init {
        val scope = CoroutineScope(context)
        // Both collectors run on Dispatchers.Default in a scope built from the constructor's
        // context, so they live as long as that scope.
        scope.launch(Dispatchers.Default) {
            sdkExtras.extrasFlow.collect(ExtrasSyncCollector)
        }
        scope.launch(Dispatchers.Default) {
            sdkRegulation.collect(CoppaStateCollector.INSTANCE)
        }
    }

    override fun isInitialized(): Boolean = BidonSdk.isInitialized()

    override fun setLoggingEnabled(enabled: Boolean) {
        BidonSdk.setLoggerLevel(if (enabled) Logger.Level.Verbose else Logger.Level.Off)
    }

    override fun setTestModeEnabled(enabled: Boolean) {
        BidonSdk.setTestMode(enabled)
    }

    override fun setEndpointUrl(url: String) {
        BidonSdk.setBaseUrl(url)
        baseUrlSet.set(true)
    }

    override suspend fun initialize(context: Context, appKey: String): Result<Unit> {
        return suspendCoroutine { cont ->
            // Falls back to the default endpoint unless one was set explicitly.
            if (!baseUrlSet.get()) {
                BidonSdk.setBaseUrl("https://sdk-backend.example")
            }
            BidonSdk.registerAdapter("org.bidon.bidmachine.BidMachineAdapter")
            // The callback is registered before initialize is called, so the reported result
            // resumes this coroutine.
            BidonSdk.setInitializationCallback(InitializationContinuation(cont))
            BidonSdk.initialize(context, appKey)
        }
    }
}
