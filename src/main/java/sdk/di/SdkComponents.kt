/*
 * Builds the SDK's object graph for one app key from a shared CommonComponentImpl. Each component
 * is created lazily on first access, then reused. The default Kotlin lazy is synchronized, so
 * concurrent first reads still create one instance. Asking for bidMachine pulls in the coroutine
 * context and scope, settings, initializer and ad extras. The exchange and mediation components
 * are not built then. BidMachineImpl and SdkInitController get selector function references and
 * build those components only when called with an IntegrationType.
 */
package sdk.di

import android.content.Context
import app.ads.BidMachineImpl
import app.ads.SdkInitController
import io.bidmachine.plus.IntegrationType
import io.bidmachine.plus.internal.IntegrationSdkInitializer
import io.bidmachine.plus.internal.ads.AdObjectFactory
import io.bidmachine.plus.internal.coroutines.CoroutineScoped
import io.bidmachine.plus.internal.coroutines.DefaultCoroutineScoped
import io.bidmachine.plus.internal.di.CommonComponentImpl
import io.bidmachine.plus.internal.di.ExchangeComponent
import io.bidmachine.plus.internal.di.IntegrationComponent
import io.bidmachine.plus.internal.di.MediationComponentImpl
import io.bidmachine.plus.internal.di.RegulationsComponent
import io.bidmachine.plus.internal.di.RegulationsComponentImpl
import io.bidmachine.plus.internal.extras.DefaultObservableAdExtras
import io.bidmachine.plus.internal.extras.ObservableAdExtras
import io.bidmachine.plus.internal.log.TagLogger
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.SupervisorJob
import regulations.RegulationsImpl

internal class SdkComponents(
    val context: Context,
    val appKey: String,
    val commonComponent: CommonComponentImpl,
) {

    private val coroutineContext: CoroutineContext by lazy { createCoroutineContext() }
    /**
     * This one scope is shared with the exchange, regulations and mediation components and the
     * initializer, so they all run under one parent job.
     */
    val coroutineScope: CoroutineScoped by lazy { createCoroutineScope() }
    val observableAdExtras: ObservableAdExtras by lazy { createObservableAdExtras() }
    val primaryIntegrationComponent: IntegrationComponent by lazy { createExchangeComponent() }
    val regulationsComponent: RegulationsComponent by lazy { createRegulationsComponent() }
    /**
     * Building this first builds regulationsComponent and settings, because mediation reads
     * regulationsComponent.regulationRepository.
     */
    val secondaryIntegrationComponent: IntegrationComponent by lazy { createMediationComponent() }
    /**
     * The same RegulationsImpl instance goes to BidMachineImpl, and its state feeds both the
     * exchange and regulations components.
     */
    val settings: RegulationsImpl by lazy { createSettings() }
    val initializer: SdkInitController by lazy { createInitializer() }
    val bidMachine: BidMachineImpl by lazy { createBidMachine() }

    private fun createCoroutineContext(): CoroutineContext {
        // With a SupervisorJob, one failing child coroutine does not cancel the other children or
        // the shared scope.
        return SupervisorJob() + commonComponent.mainImmediateDispatcher
    }

    private fun createCoroutineScope(): CoroutineScoped {
        return DefaultCoroutineScoped(coroutineContext)
    }

    private fun createObservableAdExtras(): ObservableAdExtras {
        return DefaultObservableAdExtras()
    }

    private fun createExchangeComponent(): ExchangeComponent {
        return ExchangeComponent(
            context,
            appKey,
            coroutineScope,
            observableAdExtras,
            settings.state,
            commonComponent
        )
    }

    private fun createRegulationsComponent(): RegulationsComponentImpl {
        return RegulationsComponentImpl(
            context,
            coroutineScope,
            settings.state,
            commonComponent
        )
    }

    private fun createMediationComponent(): MediationComponentImpl {
        return MediationComponentImpl(
            context,
            appKey,
            coroutineScope,
            TagLogger("Mediation", commonComponent.loggerConfig.logger),
            observableAdExtras,
            regulationsComponent.regulationRepository,
            commonComponent
        )
    }

    private fun createSettings(): RegulationsImpl {
        return RegulationsImpl()
    }

    private fun createInitializer(): SdkInitController {
        // A function reference is passed instead of a component, so no integration component
        // exists until the initializer asks for a type.
        return SdkInitController(
            coroutineScope,
            commonComponent.mainDispatcher,
            ::selectSdkInitializer,
            commonComponent.loggerConfig,
            TagLogger("Initializer", commonComponent.loggerConfig.logger)
        )
    }

    /**
     * This when is exhaustive over IntegrationType. For example, a Mediation call on first use
     * builds MediationComponentImpl, and through it the regulations component.
     */
    private fun selectSdkInitializer(type: IntegrationType): IntegrationSdkInitializer = when (type) {
        IntegrationType.Exchange -> primaryIntegrationComponent.sdkInitializer
        IntegrationType.Mediation -> secondaryIntegrationComponent.sdkInitializer
    }

    private fun createBidMachine(): BidMachineImpl {
        return BidMachineImpl(
            appKey,
            coroutineContext,
            commonComponent.mainDispatcher,
            coroutineScope,
            commonComponent.loggerConfig.logger,
            settings,
            initializer,
            observableAdExtras,
            ::selectAdObjectFactory
        )
    }

    /**
     * This uses the same lazy selection as selectSdkInitializer, so an integration type never
     * requested is never built.
     */
    private fun selectAdObjectFactory(type: IntegrationType): AdObjectFactory = when (type) {
        IntegrationType.Exchange -> primaryIntegrationComponent.adObjectFactory
        IntegrationType.Mediation -> secondaryIntegrationComponent.adObjectFactory
    }
}
