/*
 * Supplies the Android Context-backed parts of a MediationComponent: preferences, location,
 * context holder, session, ad context, device data and consent providers. Each is created by a
 * static factory from the held Context on the first getValue() of its Lazy and reused afterwards.
 * The base class's factories cast the component to this class to reach these lazies and
 * adapterInfo. Building the HTTP, state and request stack therefore depends on them.
 */
package io.bidmachine.plus.mediation;

import android.content.Context;

import androidx.annotation.NonNull;

import io.bidmachine.plus.internal.di.CommonComponent;
import io.bidmachine.plus.internal.mediation.MediationAdState;
import io.bidmachine.plus.internal.mediation.ads.banner.helper.DeviceInfo;
import io.bidmachine.plus.log.Logger;

import kotlin.Lazy;
import kotlin.LazyKt;

public final class ContextMediationComponent extends MediationComponent {

    public final Context context;
    /**
     * Always HttpConnectionOpener.INSTANCE; createHttpClient passes it to the HttpRequestExecutor.
     */
    public final HttpConnectionOpener adapterInfo;

    /**
     * These lambdas read c.context only when resolved. Field initializers run before the
     * constructor body assigns context, so resolving a lazy during construction would see a null
     * context.
     */
    public final Lazy<MediationPreferences> preferences = LazyKt.lazy(() -> ContextMediationComponent.createPreferences(this));
    public final Lazy<LocationProvider> locationProvider = LazyKt.lazy(() -> ContextMediationComponent.createLocationProvider(this, this.logger));
    public final Lazy<ContextHolder> contextHolder = LazyKt.lazy(() -> ContextMediationComponent.createContextHolder(this));
    public final Lazy<SessionDataSource> sessionDataSource = LazyKt.lazy(() -> ContextMediationComponent.createSessionDataSource(this, this.logger));
    public final Lazy<AdContext> mediationContext = LazyKt.lazy(() -> ContextMediationComponent.createMediationContext(this, this.logger));
    public final Lazy<DeviceDataSource> deviceDataSource = LazyKt.lazy(() -> ContextMediationComponent.createDeviceDataSource(this, this.logger));
    public final Lazy<ConsentReader> consentReader = LazyKt.lazy(() -> ContextMediationComponent.createConsentReader(this));

    public ContextMediationComponent(@NonNull Context context,
                                     @NonNull String demandId,
                                     @NonNull Logger logger,
                                     @NonNull MediationAdState config,
                                     @NonNull CommonComponent commonComponent,
                                     @NonNull ConfigMarker progress) {
        super(demandId, logger, config, commonComponent);
        this.adapterInfo = HttpConnectionOpener.INSTANCE;
        this.context = context;
    }

    @NonNull
    public static MediationPreferences createPreferences(@NonNull ContextMediationComponent c) {
        return new MediationPreferences(c.context);
    }

    @NonNull
    public static LocationProvider createLocationProvider(@NonNull ContextMediationComponent c, @NonNull Logger logger) {
        // The location provider, like the session, ad context and device sources, receives the
        // logger that the lazy lambda passes in.
        return new LocationProvider(c.context, logger);
    }

    @NonNull
    public static ContextHolder createContextHolder(@NonNull ContextMediationComponent c) {
        return new ContextHolder(c.context);
    }

    @NonNull
    public static SessionDataSource createSessionDataSource(@NonNull ContextMediationComponent c, @NonNull Logger logger) {
        // The session source is the DefaultSessionDataSource implementation, returned under its
        // SessionDataSource type.
        return new DefaultSessionDataSource(c.context, logger);
    }

    @NonNull
    public static AdContext createMediationContext(@NonNull ContextMediationComponent c, @NonNull Logger logger) {
        return new AdContext(c.context, logger);
    }

    @NonNull
    public static DeviceDataSource createDeviceDataSource(@NonNull ContextMediationComponent c, @NonNull Logger logger) {
        // Device data gets its own DeviceInfo, built from the same context.
        return new DeviceDataSource(c.context, logger, new DeviceInfo(c.context));
    }

    @NonNull
    public static ConsentReader createConsentReader(@NonNull ContextMediationComponent c) {
        return new ConsentReader(c.context);
    }
}
