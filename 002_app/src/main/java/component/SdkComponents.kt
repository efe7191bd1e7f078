/*
 * Builds and wires the SDK's dependency graph for one context, app key and common component,
 * creating each piece lazily the first time it is read. The exchange and mediation components
 * share one coroutine scope, one observable ad-extras object and one RegulationsImpl. The
 * initializer holder and ad loader receive function references that pick the exchange or mediation
 * component by IntegrationType. A component is therefore built only when a type first selects it.
 * Kotlin's default lazy is synchronized, so each piece is constructed at most once even under
 * concurrent first access.
 */
package component

import android.content.Context
import app.ads.AdLoader2
import app.ads.SdkInitializerHolder
import io.bidmachine.plus.IntegrationType
import io.bidmachine.plus.internal.IntegrationSdkInitializer
import io.bidmachine.plus.internal.ads.AdObjectFactory
import io.bidmachine.plus.internal.coroutines.DefaultCoroutineScoped
import io.bidmachine.plus.internal.di.CommonComponentImpl
import io.bidmachine.plus.internal.di.ExchangeComponent
import io.bidmachine.plus.internal.di.MediationComponentImpl
import io.bidmachine.plus.internal.di.RegulationsComponentImpl
import io.bidmachine.plus.internal.extras.DefaultObservableAdExtras
import io.bidmachine.plus.internal.log.TagLogger
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.SupervisorJob
import regulations.RegulationsImpl

class SdkComponents(
    val context: Context,
    val appKey: String,
    val commonComponent: CommonComponentImpl,
) {

    /************************************* Artifact components *************************************/

    val exchangeComponent: ExchangeComponent by lazy { buildExchangeComponent() }
    /**
     * Reading this also builds regulationsComponent, because the mediation constructor takes its
     * regulationRepository.
     */
    val mediationComponent: MediationComponentImpl by lazy { buildMediationComponent() }
    val regulationsComponent: RegulationsComponentImpl by lazy { buildRegulationsComponent() }


    /************************************** Shared components **************************************/

    private val coroutineContext: CoroutineContext by lazy { buildCoroutineContext() }
    /**
     * One scope built on coroutineContext; every component and helper created here shares it, so
     * its job governs all their coroutines.
     */
    private val coroutineScope: DefaultCoroutineScoped by lazy { buildCoroutineScope() }
    private val adExtras: DefaultObservableAdExtras by lazy { createAdExtras() }
    /**
     * Exchange and regulations receive only settings.state, while the ad loader gets the whole
     * RegulationsImpl; all of them see the same instance.
     */
    private val settings: RegulationsImpl by lazy { createSettings() }
    private val initializer: SdkInitializerHolder by lazy { buildInitializer() }
    private val adLoader: AdLoader2 by lazy { buildAdLoader() }


    /**
     * SupervisorJob keeps one failing child coroutine from cancelling its siblings or the shared
     * scope; the immediate main dispatcher runs work in place when already on the main thread.
     */
    private fun buildCoroutineContext() = SupervisorJob() + commonComponent.mainImmediateDispatcher

    private fun buildCoroutineScope() = DefaultCoroutineScoped(coroutineContext)

    private fun createAdExtras() = DefaultObservableAdExtras()

    private fun buildExchangeComponent(): ExchangeComponent {
        return ExchangeComponent(
            context,
            appKey,
            coroutineScope,
            adExtras,
            settings.state,
            commonComponent,
        )
    }

    private fun buildMediationComponent(): MediationComponentImpl {
        return MediationComponentImpl(
            context,
            appKey,
            coroutineScope,
            TagLogger("Mediation", commonComponent.loggerConfig.logger),
            adExtras,
            regulationsComponent.regulationRepository,
            commonComponent,
        )
    }

    private fun buildRegulationsComponent(): RegulationsComponentImpl {
        return RegulationsComponentImpl(
            context,
            coroutineScope,
            settings.state,
            commonComponent,
        )
    }

    private fun createSettings() = RegulationsImpl()

    /**
     * Unlike the shared context, the initializer is handed the non-immediate mainDispatcher.
     */
    private fun buildInitializer(): SdkInitializerHolder {
        return SdkInitializerHolder(
            scoped = coroutineScope,
            dispatcher = commonComponent.mainDispatcher,
            provide = ::selectSdkInitializer,
            loggerConfig = commonComponent.loggerConfig,
            logger = TagLogger("Initializer", commonComponent.loggerConfig.logger),
        )
    }

    /**
     * The when is an expression with no else branch, so a new IntegrationType value fails to
     * compile here until it gets a branch; a given type builds only its own component on first
     * call.
     */
    private fun selectSdkInitializer(type: IntegrationType): IntegrationSdkInitializer {
        return when (type) {
            IntegrationType.Exchange -> exchangeComponent
            IntegrationType.Mediation -> mediationComponent
        }.sdkInitializer
    }

    /**
     * The loader runs on the same coroutineContext as the shared scope and reaches the per-type
     * factories only through selectAdObjectFactory.
     */
    private fun buildAdLoader(): AdLoader2 {
        return AdLoader2(
            appKey = appKey,
            adLoaderContext = coroutineContext,
            dispatcher = commonComponent.mainDispatcher,
            scoped = coroutineScope,
            logger = commonComponent.loggerConfig.logger,
            settings = settings,
            sdkInitializer = initializer,
            adExtras = adExtras,
            provide = ::selectAdObjectFactory,
        )
    }

    /**
     * Mirrors selectSdkInitializer, but returns the chosen component's adObjectFactory.
     */
    private fun selectAdObjectFactory(type: IntegrationType): AdObjectFactory {
        return when (type) {
            IntegrationType.Exchange -> exchangeComponent
            IntegrationType.Mediation -> mediationComponent
        }.adObjectFactory
    }
}
