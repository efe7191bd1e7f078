/*
 * Holds the Android context and a set of services for the mediation module, each wrapped in a
 * Lazy. Construction creates only the Lazy wrappers. Each service is built from the context, and
 * for some also the constructor's logger, the first time its getValue() is called. Kotlin's
 * default lazy mode is synchronized, so each one is built at most once.
 */
package io.bidmachine.plus.mediation;

import android.content.Context;

import io.bidmachine.plus.internal.di.CommonComponent;
import io.bidmachine.plus.internal.mediation.MediationCoordinator;
import io.bidmachine.plus.internal.mediation.ads.banner.helper.DeviceInfo;
import io.bidmachine.plus.log.Logger;

import kotlin.Lazy;
import kotlin.LazyKt;

public final class MediationComponents extends MediationModule {

    public final Context context;
    public final MediationDefaults settings;

    /**
     * Each Lazy is untyped. Its value has the return type of the matching create method below; for
     * example, eventStore yields a LocationProvider and networkCache a SessionMemoryDataSource.
     */
    public final Lazy clientPreferences;
    public final Lazy eventStore;
    public final Lazy sessionTracker;
    public final Lazy networkCache;
    public final Lazy impressionLogger;
    public final Lazy deviceAdapter;
    public final Lazy timer;

    public MediationComponents(Context context, String name, Logger logger, MediationCoordinator coordinator, CommonComponent commonComponent, DorraLinListener dorraLinListener) {
        // The superclass receives the name, logger, coordinator and common component. This class
        // keeps only the context and the shared MediationDefaults instance.
        super(name, logger, coordinator, commonComponent);
        this.context = context;
        this.settings = MediationDefaults.INSTANCE;

        // Each lambda captures this. The factory therefore reads context from the finished object
        // on first use.
        this.clientPreferences = LazyKt.lazy(() -> createPreferences(this));
        this.eventStore = LazyKt.lazy(() -> createEventStore(this, logger));
        this.sessionTracker = LazyKt.lazy(() -> createSessionTracker(this));
        this.networkCache = LazyKt.lazy(() -> createNetworkCache(this, logger));
        this.impressionLogger = LazyKt.lazy(() -> createImpressionLogger(this, logger));
        this.deviceAdapter = LazyKt.lazy(() -> createDeviceAdapter(this, logger));
        this.timer = LazyKt.lazy(() -> createTimer(this));
    }

    /**
     * A new PreferencesStore, whose SharedPreferences file is itself opened lazily.
     */
    public static final PreferencesStore createPreferences(MediationComponents mediationComponents) {
        return new PreferencesStore(mediationComponents.context);
    }

    public static final LocationProvider createEventStore(MediationComponents mediationComponents, Logger logger) {
        return new LocationProvider(mediationComponents.context, logger);
    }

    public static final SessionTracker createSessionTracker(MediationComponents mediationComponents) {
        return new SessionTracker(mediationComponents.context);
    }

    public static final SessionMemoryDataSource createNetworkCache(MediationComponents mediationComponents, Logger logger) {
        return new SessionMemoryDataSource(mediationComponents.context, logger);
    }

    public static final ImpressionLogger createImpressionLogger(MediationComponents mediationComponents, Logger logger) {
        return new ImpressionLogger(mediationComponents.context, logger);
    }

    public static final DeviceAdapter createDeviceAdapter(MediationComponents mediationComponents, Logger logger) {
        // Also builds a new DeviceInfo on the same context to pass into the adapter.
        return new DeviceAdapter(mediationComponents.context, logger, new DeviceInfo(mediationComponents.context));
    }

    public static final TimerProvider createTimer(MediationComponents mediationComponents) {
        return new TimerProvider(mediationComponents.context);
    }
}
