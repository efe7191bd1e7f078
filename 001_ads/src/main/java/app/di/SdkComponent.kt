/*
 * Wires the SDK's object graph for one context and app key, building each part lazily on first
 * access from a shared CommonComponentImpl. Every part gets the same coroutineContext, a
 * SupervisorJob plus the common main-immediate dispatcher, and the same adExtras, so they share
 * one parent job and one extras store. RoutingAdObjectFactory and InitializationController receive
 * selector method references, not the components, so within this class the Exchange and Mediation
 * components are first created when a selector asks for that integration type. bidMachine sits on
 * top and pulls in placement factory, initializer, extras and routing factory as it is built.
 */
package app.di

import ads.core.InitializationController
import ads.core.RoutingAdObjectFactory
import ads.core.SdkBidMachine
import android.content.Context
import placement.PlacementFactory
import io.bidmachine.plus.IntegrationType
import io.bidmachine.plus.internal.IntegrationSdkInitializer
import io.bidmachine.plus.internal.ads.AdObjectFactory
import io.bidmachine.plus.internal.coroutines.CoroutineScoped
import io.bidmachine.plus.internal.coroutines.DefaultCoroutineScoped
import io.bidmachine.plus.internal.di.CommonComponentImpl
import io.bidmachine.plus.internal.di.ExchangeComponent
import io.bidmachine.plus.internal.di.MediationComponentImpl
import io.bidmachine.plus.internal.extras.DefaultObservableAdExtras
import io.bidmachine.plus.internal.extras.ObservableAdExtras
import io.bidmachine.plus.internal.log.TagLogger
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.SupervisorJob

internal class SdkComponent(
    val context: Context,
    val appKey: String,
    val commonComponent: CommonComponentImpl,
) {

    /**
     * With a SupervisorJob, a failing child coroutine cancels neither its siblings nor the parent.
     */
    val coroutineContext: CoroutineContext by lazy { createCoroutineContext() }
    protected open fun createCoroutineContext(): CoroutineContext {
        return SupervisorJob() + commonComponent.mainImmediateDispatcher
    }

    val coroutineScoped: CoroutineScoped by lazy { createCoroutineScoped() }
    protected open fun createCoroutineScoped(): CoroutineScoped {
        return DefaultCoroutineScoped(coroutineContext)
    }

    val adExtras: ObservableAdExtras by lazy { createAdExtras() }
    protected open fun createAdExtras(): ObservableAdExtras {
        return DefaultObservableAdExtras()
    }

    /**
     * Reads placementFactory.adLoader, so building this forces placementFactory first; the lazy
     * delegates keep that order without extra code.
     */
    val exchangeComponent: ExchangeComponent by lazy { createExchangeComponent() }
    protected open fun createExchangeComponent(): ExchangeComponent {
        return ExchangeComponent(
            context = context,
            appKey = appKey,
            coroutineContext = coroutineContext,
            adExtras = adExtras,
            placementLoader = placementFactory.adLoader,
            commonComponent = commonComponent
        )
    }

    /**
     * Unlike the exchange component, mediation is given its own TagLogger with tag "Mediation",
     * writing to the common logger.
     */
    val mediationComponent: MediationComponentImpl by lazy { createMediationComponent() }
    protected open fun createMediationComponent(): MediationComponentImpl {
        return MediationComponentImpl(
            context = context,
            appKey = appKey,
            coroutineContext = coroutineContext,
            logger = TagLogger(
                tag = "Mediation",
                sink = commonComponent.loggerConfig.logger
            ),
            adExtras = adExtras,
            placementLoader = placementFactory.adLoader,
            commonComponent = commonComponent
        )
    }

    val placementFactory: PlacementFactory by lazy { createPlacementFactory() }
    protected open fun createPlacementFactory(): PlacementFactory {
        return PlacementFactory()
    }

    /**
     * The selector is a method reference, so the choice of exchange or mediation factory is made
     * per call from its IntegrationType, not once here.
     */
    val adObjectFactory: AdObjectFactory by lazy { createAdObjectFactory() }
    protected open fun createAdObjectFactory(): AdObjectFactory {
        return RoutingAdObjectFactory(
            coroutineContext = coroutineContext,
            adExtras = adExtras,
            selector = ::selectAdObjectFactory
        )
    }

    /**
     * The when has no else branch, so it compiles only while Exchange and Mediation are the only
     * IntegrationType values; a new value needs a branch here and in selectSdkInitializer.
     */
    protected open fun selectAdObjectFactory(integrationType: IntegrationType): AdObjectFactory {
        return when (integrationType) {
            IntegrationType.Exchange -> exchangeComponent.adObjectFactory
            IntegrationType.Mediation -> mediationComponent.adObjectFactory
        }
    }

    val sdkInitializer: InitializationController by lazy { createSdkInitializer() }
    /**
     * The initializer gets the shared coroutineScoped but the plain mainDispatcher, not the
     * main-immediate one used in coroutineContext.
     */
    protected open fun createSdkInitializer(): InitializationController {
        return InitializationController(
            coroutineScoped = coroutineScoped,
            mainDispatcher = commonComponent.mainDispatcher,
            selector = ::selectSdkInitializer,
            loggerConfig = commonComponent.loggerConfig,
            logger = TagLogger(
                tag = "Initializer",
                sink = commonComponent.loggerConfig.logger
            ),
        )
    }

    protected open fun selectSdkInitializer(integrationType: IntegrationType): IntegrationSdkInitializer {
        return when (integrationType) {
            IntegrationType.Exchange -> exchangeComponent.sdkInitializer
            IntegrationType.Mediation -> mediationComponent.sdkInitializer
        }
    }

    val bidMachine: SdkBidMachine by lazy { createBidMachine() }
    protected open fun createBidMachine(): SdkBidMachine {
        return SdkBidMachine(
            appKey = appKey,
            coroutineContext = coroutineContext,
            mainDispatcher = commonComponent.mainDispatcher,
            logger = commonComponent.loggerConfig.logger,
            placementFactory = placementFactory,
            initializer = sdkInitializer,
            adExtras = adExtras,
            adObjectFactory = adObjectFactory
        )
    }

}
