/*
 * Builds the mediation object graph on demand and hands out one AdControllerFactory per name. The
 * constructor only stores its inputs and wraps each create method in a Kotlin Lazy, so nothing is
 * built until a getValue call reaches it. Each dependency is then created once and shared by every
 * consumer in this component. The checker and the orchestrator get the same three registries. The
 * fill manager is shared by the auction runner, both round handlers, the orchestrator and every
 * engine. engineFor caches engines by name in a concurrent map, and building an engine registers
 * its finalizer with that shared fill manager.
 */
package io.bidmachine.plus.mediation;

import io.bidmachine.plus.internal.coroutines.CoroutineScoped;
import io.bidmachine.plus.internal.coroutines.DefaultCoroutineScoped;
import io.bidmachine.plus.internal.di.CommonComponent;
import io.bidmachine.plus.internal.log.TagLogger;
import io.bidmachine.plus.internal.mediation.MediationAdState;
import io.bidmachine.plus.log.Logger;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function1;

/**
 * Wires the mediation services lazily and keeps one engine per name.
 */
public final class MediationEngineComponent {
    /**
     * This context backs both the component-wide scope and the separate scope each engine gets in
     * createEngine.
     */
    public final CoroutineContext coroutineContext;
    /**
     * The bid router, auction runner and engines get this logger as is; the token collector and
     * orchestrator get it wrapped in tagged loggers.
     */
    public final Logger logger;
    public final MediationAdState mediationConfig;
    public final ExclusionStore storageProvider;
    public final RtbRepository requestRepository;
    public final Bidder locationSource;
    public final MediationDependencies sessionStore;
    public final CommonComponent commonComponent;
    /**
     * Each Lazy below holds one instance built by the matching create method. getValue builds it
     * on first use and returns the same object afterwards.
     */
    public final Lazy roundHandlerRegistry;
    public final Lazy matchRuleEvaluatorRegistry;
    public final Lazy stopEvaluatorRegistry;
    public final Lazy bidRouter;
    public final Lazy auctionRunner;
    public final Lazy tokenCollector;
    public final Lazy cpmRoundHandler;
    public final Lazy rtbRoundHandler;
    public final Lazy roundHandlers;
    public final Lazy countryMatchRule;
    public final Lazy matchRules;
    public final Lazy stopEvaluators;
    public final Lazy mediationChecker;
    public final Lazy mediationEngine;
    public final Lazy bidSource;
    public final Lazy cacheSettingsStore;
    public final Lazy sessionState;
    public final Lazy networkRegistry;
    public final Lazy coroutineScope;
    /**
     * Maps an engine name to its AdControllerFactory and is filled only through engineFor.
     */
    public final ConcurrentHashMap engineCache;

    /**
     * computeIfAbsent runs the factory at most once per name for this map, so concurrent first
     * calls for one name get the same engine and the finalizer is registered once per name. If
     * building throws, nothing is stored and the next call tries again. Here the name and the map
     * key are the same string.
     */
    public final AdControllerFactory engineFor(String name) {
        ConcurrentHashMap map = engineCache;
        Function1 factory = key -> createEngine(this, name, (String) key);
        return (AdControllerFactory) map.computeIfAbsent(name, key -> invokeFactory(factory, key));
    }

    public MediationEngineComponent(CoroutineContext coroutineContext, Logger logger, MediationAdState mediationConfig,
            ExclusionStore storageProvider, RtbRepository requestRepository, Bidder locationSource,
            MediationDependencies sessionStore, CommonComponent commonComponent) {
        this.coroutineContext = coroutineContext;
        this.logger = logger;
        this.mediationConfig = mediationConfig;
        this.storageProvider = storageProvider;
        this.requestRepository = requestRepository;
        this.locationSource = locationSource;
        this.sessionStore = sessionStore;
        this.commonComponent = commonComponent;
        // Only lambdas are stored here. The order of these lines doesn't matter, because
        // dependencies are resolved when a value is first read.
        roundHandlerRegistry = LazyKt.lazy(MediationEngineComponent::createRoundHandlerRegistry);
        matchRuleEvaluatorRegistry = LazyKt.lazy(MediationEngineComponent::createMatchRuleEvaluatorRegistry);
        stopEvaluatorRegistry = LazyKt.lazy(MediationEngineComponent::createStopEvaluatorRegistry);
        bidRouter = LazyKt.lazy(() -> createBidRouter(this));
        auctionRunner = LazyKt.lazy(() -> createAuctionRunner(this));
        tokenCollector = LazyKt.lazy(() -> createTokenCollector(this));
        cpmRoundHandler = LazyKt.lazy(() -> createCpmRoundHandler(this));
        rtbRoundHandler = LazyKt.lazy(() -> createRtbRoundHandler(this));
        roundHandlers = LazyKt.lazy(() -> createRoundHandlers(this));
        countryMatchRule = LazyKt.lazy(() -> createCountryMatchRule(this));
        matchRules = LazyKt.lazy(() -> createMatchRules(this));
        stopEvaluators = LazyKt.lazy(MediationEngineComponent::createStopEvaluators);
        mediationChecker = LazyKt.lazy(() -> createMediationChecker(this));
        mediationEngine = LazyKt.lazy(() -> createMediationEngine(this));
        bidSource = LazyKt.lazy(() -> createBidSource(this));
        cacheSettingsStore = LazyKt.lazy(MediationEngineComponent::createCacheSettingsStore);
        sessionState = LazyKt.lazy(MediationEngineComponent::createSessionState);
        networkRegistry = LazyKt.lazy(() -> createNetworkRegistry(this));
        coroutineScope = LazyKt.lazy(() -> createCoroutineScope(this));
        engineCache = new ConcurrentHashMap<>();
    }

    public static final RoundHandlerRegistry createRoundHandlerRegistry() {
        return new RoundHandlerRegistry();
    }

    public static final MatchRuleEvaluatorRegistry createMatchRuleEvaluatorRegistry() {
        return new MatchRuleEvaluatorRegistry();
    }

    public static final StopEvaluatorRegistry createStopEvaluatorRegistry() {
        return new StopEvaluatorRegistry();
    }

    public static final MediationContext createBidRouter(MediationEngineComponent component) {
        // stateFlow is read from the mediation config once, when this lazy is first resolved.
        return new MediationContext(component.storageProvider, component.logger, component.mediationConfig.stateFlow);
    }

    public static final AdFillerFactory createAuctionRunner(MediationEngineComponent component) {
        // Resolving this also resolves the bid router, the slot counter and the fill manager,
        // which in turn builds the coroutine scope.
        return new AdFillerFactory(component.logger, (MediationContext) component.bidRouter.getValue(),
                component.sessionStore, (ConcurrentSlotCounter) component.sessionState.getValue(),
                (FillManager) component.networkRegistry.getValue());
    }

    public static final BidRequester createTokenCollector(MediationEngineComponent component) {
        return new BidRequester(component.storageProvider, new TagLogger("TokenCollector", component.logger));
    }

    public static final CpmBidder createCpmRoundHandler(MediationEngineComponent component) {
        // Both round refs wrap the same auction runner instance, because the lazy returns one
        // value.
        return new CpmBidder(new ParallelRoundRef((AdFillerFactory) component.auctionRunner.getValue()),
                new SequentialRoundRef((AdFillerFactory) component.auctionRunner.getValue()),
                (FillManager) component.networkRegistry.getValue());
    }

    public static final RtbStrategy createRtbRoundHandler(MediationEngineComponent component) {
        // The token collector, auction runner and fill manager come from this component's shared
        // lazies; the request repository is the one passed to the constructor.
        return new RtbStrategy((BidRequester) component.tokenCollector.getValue(), component.requestRepository,
                new ParallelRoundFunction((AdFillerFactory) component.auctionRunner.getValue()),
                (FillManager) component.networkRegistry.getValue());
    }

    public static final List createRoundHandlers(MediationEngineComponent component) {
        CpmBidder cpmHandler = (CpmBidder) component.cpmRoundHandler.getValue();
        RtbStrategy rtbHandler = (RtbStrategy) component.rtbRoundHandler.getValue();
        // The list holds the cpm handler, then the rtb handler. validate registers each one under
        // its own getName, so list order doesn't decide lookup.
        return CollectionsKt.listOf(new Step[]{cpmHandler, rtbHandler});
    }

    public static final CountryCondition createCountryMatchRule(MediationEngineComponent component) {
        return new CountryCondition(component.locationSource);
    }

    public static final List createMatchRules(MediationEngineComponent component) {
        CountryCondition countryRule = (CountryCondition) component.countryMatchRule.getValue();
        // The string "ab_test" is also one of the names MediationNames.matchRuleNames requires.
        KeyCondition abTestRule = new KeyCondition("ab_test");
        return CollectionsKt.listOf(new MatchRuleMatcher[]{countryRule, abTestRule});
    }

    /**
     * Each condition is registered under its own key, and validate requires one for every
     * StopConditionType key.
     */
    public static final List createStopEvaluators() {
        FillCondition fill = new FillCondition();
        NoFillCondition noFill = new NoFillCondition();
        ConsecutiveNoFillRule consecutiveNoFill = new ConsecutiveNoFillRule();
        IterationCountCondition iterationCount = new IterationCountCondition();
        CpmThresholdRule cpmThreshold = new CpmThresholdRule();
        TmaxCondition tmax = new TmaxCondition();
        FloorBelowCondition floorBelow = new FloorBelowCondition();
        // Each call returns seven new conditions, but the lazy calls this once, so the checker
        // receives a single list.
        return CollectionsKt.listOf(new Condition[]{fill, noFill, consecutiveNoFill, iterationCount, cpmThreshold, tmax,
                floorBelow});
    }

    public static final MediationChecker createMediationChecker(MediationEngineComponent component) {
        // The checker takes the same registry instances the orchestrator receives, so the entries
        // validate registers are the ones the orchestrator holds.
        return new MediationChecker((RoundHandlerRegistry) component.roundHandlerRegistry.getValue(),
                (MatchRuleEvaluatorRegistry) component.matchRuleEvaluatorRegistry.getValue(),
                (StopEvaluatorRegistry) component.stopEvaluatorRegistry.getValue(), (List) component.roundHandlers.getValue(),
                (List) component.matchRules.getValue(), (List) component.stopEvaluators.getValue());
    }

    public static final AuctionOrchestrator createMediationEngine(MediationEngineComponent component) {
        // The orchestrator gets a TagLogger tagged "Engine" rather than the raw logger.
        return new AuctionOrchestrator((RoundHandlerRegistry) component.roundHandlerRegistry.getValue(),
                (MatchRuleEvaluatorRegistry) component.matchRuleEvaluatorRegistry.getValue(),
                (StopEvaluatorRegistry) component.stopEvaluatorRegistry.getValue(), new TagLogger("Engine", component.logger),
                (CacheSettingsStore) component.cacheSettingsStore.getValue(),
                (FillManager) component.networkRegistry.getValue());
    }

    public static final AuctionRequestHandler createBidSource(MediationEngineComponent component) {
        // One AuctionRequestHandler over the shared orchestrator is reused by every engine.
        return new AuctionRequestHandler(component.requestRepository,
                (AuctionOrchestrator) component.mediationEngine.getValue());
    }

    public static final CacheSettingsStore createCacheSettingsStore() {
        return new CacheSettingsStore();
    }

    public static final ConcurrentSlotCounter createSessionState() {
        return new ConcurrentSlotCounter();
    }

    public static final FillManager createNetworkRegistry(MediationEngineComponent component) {
        // The fill manager shares the slot counter with the auction runner and runs on this
        // component's scope.
        return new FillManager((ConcurrentSlotCounter) component.sessionState.getValue(),
                (CoroutineScoped) component.coroutineScope.getValue());
    }

    public static final DefaultCoroutineScoped createCoroutineScope(MediationEngineComponent component) {
        return new DefaultCoroutineScoped(component.coroutineContext);
    }

    /**
     * Each engine gets its own coroutine scope over the shared context, but it shares the cache
     * settings store, network registry and bid source with every other engine.
     */
    public static final AdControllerFactory createEngine(MediationEngineComponent component, String name, String key) {
        // The scope is new for each engine but built on the same coroutineContext; the dispatcher
        // comes from the common component.
        AdControllerFactory engine = new AdControllerFactory(new DefaultCoroutineScoped(component.coroutineContext),
                component.commonComponent.getDefaultDispatcher(), component.logger,
                (CacheStore) component.cacheSettingsStore.getValue(),
                (AdapterState) component.networkRegistry.getValue(),
                (AuctionRequestHandler) component.bidSource.getValue(), name);
        // networkRegistry always holds the FillManager built by createNetworkRegistry, so the cast
        // below holds.
        AdapterState registry = (AdapterState) component.networkRegistry.getValue();
        // Reading cacheLazy builds the engine's cache object now, before the engine is returned,
        // so the finalizer exists when it is registered.
        AdmissionController finalizer = (AdmissionController) engine.cacheLazy.getValue();
        // Each new engine registers its finalizer under the engine's name.
        ((FillManager) registry).finalizers.put(name, finalizer);
        return engine;
    }

    public static final AdControllerFactory invokeFactory(Function1 factory, Object key) {
        // Unwraps the Function1 so computeIfAbsent can use it as its mapping function; the cast
        // matches createEngine's return type.
        return (AdControllerFactory) factory.invoke(key);
    }
}
