/*
 * Implements the BidMachine entry point by delegating to collaborators passed to the constructor.
 * The getters return the coroutine context, dispatcher, scope, logger and regulations as given.
 * initialize forwards to the SdkInitController, and extras go to the observable extras store.
 * Initialization status and config are read from the controller's current state on every call
 * rather than cached, so they change as soon as the controller reaches InitializedState. Ad object
 * factories come from the provider function, called with the integration type.
 */
package app.ads;

import regulations.RegulationsImpl;

import io.bidmachine.plus.AdExtras;
import io.bidmachine.plus.BidMachine;
import io.bidmachine.plus.InitializationCallback;
import io.bidmachine.plus.InitializationConfig;
import io.bidmachine.plus.IntegrationType;
import io.bidmachine.plus.internal.ads.AdObjectFactory;
import io.bidmachine.plus.internal.coroutines.CoroutineScoped;
import io.bidmachine.plus.internal.extras.ObservableAdExtras;
import io.bidmachine.plus.log.Logger;
import io.bidmachine.plus.regulations.Regulations;

import java.util.Map;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function1;

import kotlinx.coroutines.CoroutineDispatcher;

public final class BidMachineImpl extends BidMachine
{
    public final CoroutineContext coroutineContext;
    public final CoroutineDispatcher mainDispatcher;
    public final CoroutineScoped sdkScope;
    public final Logger logger;
    public final Regulations regulations;
    /**
     * Holds the initialization state that both isInitialized and getConfig read.
     */
    public final SdkInitController initializer;
    public final AdExtras adExtras;
    public final Function1 adObjectFactoryProvider;

    public BidMachineImpl(String sdkVersion, CoroutineContext coroutineContext,
                          CoroutineDispatcher mainDispatcher, CoroutineScoped sdkScope,
                          Logger logger, RegulationsImpl regulations, SdkInitController initializer,
                          ObservableAdExtras observableAdExtras, Function1 adObjectFactoryProvider)
    {
        // The version string goes to the superclass constructor, which Java requires to run before
        // the fields are assigned.
        super(sdkVersion);
        this.coroutineContext = coroutineContext;
        this.mainDispatcher = mainDispatcher;
        this.sdkScope = sdkScope;
        this.logger = logger;
        this.regulations = regulations;
        this.initializer = initializer;
        this.adExtras = observableAdExtras;
        this.adObjectFactoryProvider = adObjectFactoryProvider;
    }

    @Override
    public final CoroutineContext getCoroutineContext$sdk_release() {
        return coroutineContext;
    }

    @Override
    public final CoroutineDispatcher getMainDispatcher$sdk_release() {
        return mainDispatcher;
    }

    @Override
    public final CoroutineScoped getSdkScope$sdk_release() {
        return sdkScope;
    }

    @Override
    public final Logger getLogger$sdk_release() {
        return logger;
    }

    @Override
    public final Regulations getRegulations() {
        return regulations;
    }

    @Override
    public final InitializationConfig getConfig$sdk_release() {
        // Any state other than InitializedState, such as NotInitialized, is turned into null here,
        // so the method returns null instead of throwing on the cast.
        InitState value = initializer.getState$sdk_release().getValue();
        if (!(value instanceof InitializedState)) {
            value = null;
        }
        // This cast cannot fail, because every other state was replaced with null above and
        // casting null always succeeds.
        InitializedState initializedState = (InitializedState) value;
        if (initializedState != null) {
            return initializedState.getConfig();
        }
        return null;
    }

    @Override
    public final boolean isInitialized() {
        InitState initState = initializer.getState$sdk_release().getValue();
        return initState instanceof InitializedState;
    }

    @Override
    public final AdObjectFactory adObjectFactory$sdk_release(IntegrationType integrationType) {
        // The provider's result is cast without a check, so a provider that returns another type
        // throws ClassCastException here.
        return (AdObjectFactory) adObjectFactoryProvider.invoke(integrationType);
    }

    @Override
    public final void initialize(InitializationConfig config, InitializationCallback callback) {
        // No state check happens here, so how repeated calls are handled is up to the controller.
        initializer.initialize(config, callback);
    }

    @Override
    public final Map getExtras() {
        return adExtras.getExtras();
    }

    @Override
    public final void addExtra(String key, String value) {
        // Keys and values go straight to the observable store, which getExtras reads back.
        adExtras.addExtra(key, value);
    }
}
