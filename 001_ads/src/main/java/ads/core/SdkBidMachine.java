/*
 * Implements the BidMachine entry point by holding collaborators passed to the constructor and
 * delegating to them. Getters return the stored instances. initialize goes to
 * InitializationController.start, and extras reads and writes go to the extras object.
 * Initialization status and the active config are read from the controller's current state value
 * on each call, so they reflect a change to Initialized as soon as the controller records it,
 * without notifying this class.
 */
package ads.core;

import ads.regulations.DefaultRegulations;

import io.bidmachine.plus.AdExtras;
import io.bidmachine.plus.BidMachine;
import io.bidmachine.plus.InitializationCallback;
import io.bidmachine.plus.InitializationConfig;
import io.bidmachine.plus.internal.ads.AdObjectFactory;
import io.bidmachine.plus.internal.extras.ObservableAdExtras;
import io.bidmachine.plus.log.Logger;
import io.bidmachine.plus.regulations.Regulations;

import java.util.Map;

import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.CoroutineDispatcher;

public final class SdkBidMachine extends BidMachine {

    public SdkBidMachine(
            String version,
            CoroutineContext coroutineContext,
            CoroutineDispatcher mainDispatcher,
            Logger logger,
            DefaultRegulations regulations,
            InitializationController initController,
            ObservableAdExtras extras,
            AdObjectFactory adObjectFactory
    ) {
        // Java requires the superclass constructor to run first. The version string is passed only
        // to the base class and is not kept here.
        super(version);
        this.coroutineContext = coroutineContext;
        this.mainDispatcher = mainDispatcher;
        this.logger = logger;
        this.regulations = regulations;
        this.initController = initController;
        this.extras = extras;
        this.adObjectFactory = adObjectFactory;
    }

    @Override
    public final CoroutineContext getCoroutineContext$sdk_release() {
        return this.coroutineContext;
    }

    @Override
    public final CoroutineDispatcher getMainDispatcher$sdk_release() {
        return this.mainDispatcher;
    }

    @Override
    public final Logger getLogger$sdk_release() {
        return this.logger;
    }

    @Override
    public final Regulations getRegulations() {
        return this.regulations;
    }

    @Override
    public final AdObjectFactory getAdObjectFactory$sdk_release() {
        return this.adObjectFactory;
    }

    @Override
    public final InitializationConfig getConfig$sdk_release() {
        // Reads the controller's current state, which may change between calls.
        InitializationState state = (InitializationState) this.initController.state.getValue();
        // Only the Initialized state carries a config. NotInitialized, or any other state, gives
        // null here, so the method returns null before initialization has completed.
        Initialized initialized = state instanceof Initialized ? (Initialized) state : null;
        return initialized != null ? initialized.config : null;
    }

    @Override
    public final boolean isInitialized() {
        // Uses the same type check as getConfig, so this is true exactly when getConfig reads its
        // config from an Initialized state.
        return this.initController.state.getValue() instanceof Initialized;
    }

    @Override
    public final void initialize(InitializationConfig config, InitializationCallback callback) {
        // How repeated calls or calls during an ongoing initialization are handled is left
        // entirely to the controller.
        this.initController.start(config, callback);
    }

    @Override
    public final Map getExtras() {
        // Returns whatever map the extras object returns; this method makes no copy.
        return this.extras.getExtras();
    }

    @Override
    public final void addExtra(String key, String value) {
        this.extras.addExtra(key, value);
    }

    public final CoroutineContext coroutineContext;

    public final CoroutineDispatcher mainDispatcher;

    public final Logger logger;

    public final Regulations regulations;

    public final InitializationController initController;

    /**
     * The factory given to the constructor, which a composition may supply as a
     * RoutingAdObjectFactory.
     */
    public final AdObjectFactory adObjectFactory;

    /**
     * Declared as AdExtras but assigned from the ObservableAdExtras constructor argument.
     */
    public final AdExtras extras;
}
